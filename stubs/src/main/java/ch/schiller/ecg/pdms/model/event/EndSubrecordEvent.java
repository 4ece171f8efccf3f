// Host stand-in: the event ending a sub-record (an exercise step); the file number is not kept.
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

public class EndSubrecordEvent extends Event {

    public EndSubrecordEvent(int timestamp, short fileNumber) {
        super(EEventType.END_SUBRECORD, timestamp);
    }
}
