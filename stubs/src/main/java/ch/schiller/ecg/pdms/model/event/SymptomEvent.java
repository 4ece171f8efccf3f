// Host stand-in: a symptom of the patient with its intensity.
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.StringEvent;

public class SymptomEvent extends StringEvent {

    public SymptomEvent(int timestamp, ESymptomType symptom, short intensity, String text) {
        super(EEventType.SYMPTOM, timestamp, text);
    }
}
