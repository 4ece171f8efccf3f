// Host stand-in: the kinds of recordings in the patient store.
package ch.schiller.ecg.pdms.model;

public enum ERecordingType {
    RestingECG,
    RestingRhythm,
    ExerciseECG
}
