// Host stand-in: an arrhythmia detected during a recording.
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.StringEvent;

public class ArrhythmiaEvent extends StringEvent {

    public ArrhythmiaEvent(int timestamp, short arrhythmiaCode, String text) {
        super(EEventType.ARRHYTHMIA, timestamp, text);
    }
}
