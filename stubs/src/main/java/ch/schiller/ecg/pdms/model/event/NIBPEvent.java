// Host stand-in: a non-invasive blood pressure reading (mmHg, pulse in bpm); the text carries the reading.
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.StringEvent;

public class NIBPEvent extends StringEvent {

    public NIBPEvent(EEventType type, int timestamp, int systolic, int mean, int diastolic, int pulse, String text) {
        super(type, timestamp, text);
    }
}
