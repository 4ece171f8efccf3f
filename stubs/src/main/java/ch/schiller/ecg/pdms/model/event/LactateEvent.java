// Host stand-in: a lactate reading.
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.StringEvent;

public class LactateEvent extends StringEvent {

    public LactateEvent(int timestamp, short lactate, String text) {
        super(EEventType.LACTATE, timestamp, text);
    }
}
