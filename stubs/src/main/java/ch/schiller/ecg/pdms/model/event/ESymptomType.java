// Host stand-in: the symptoms a user can mark during an exercise test.
package ch.schiller.ecg.pdms.model.event;

public enum ESymptomType {
    Pain,
    Dizziness,
    Dyspnea,
    Respiration
}
