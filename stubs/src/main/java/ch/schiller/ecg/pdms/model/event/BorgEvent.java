// Host stand-in: the patient's perceived exertion (Borg scale).
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.StringEvent;

public class BorgEvent extends StringEvent {

    public BorgEvent(int timestamp, short borgValue, String text) {
        super(EEventType.BORG, timestamp, text);
    }
}
