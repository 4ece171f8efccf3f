// Host stand-in: the event ending a recording.
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

public class EndRecordEvent extends Event {

    public EndRecordEvent(int timestamp) {
        super(EEventType.END_RECORD, timestamp);
    }
}
