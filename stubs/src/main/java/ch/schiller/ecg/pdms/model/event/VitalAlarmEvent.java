// Host stand-in: an alarm on a vital signal crossing its limit; the text describes it.
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.StringEvent;

public class VitalAlarmEvent extends StringEvent {

    public VitalAlarmEvent(EEventType type, int timestamp, ENumericSignal signal, int limit, short alarmId, EAlarmEventPriority priority,
            String text) {
        super(type, timestamp, text);
    }
}
