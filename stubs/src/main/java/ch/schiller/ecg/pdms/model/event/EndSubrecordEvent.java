// Host stand-in: the event ending a sub-record (an exercise step) with its file number.
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

public class EndSubrecordEvent extends Event {

    private final short fileNumber;

    public EndSubrecordEvent(int timestamp, short fileNumber) {
        super(EEventType.END_SUBRECORD, timestamp);
        this.fileNumber = fileNumber;
    }

    public short getFileNumber() {
        return fileNumber;
    }
}
