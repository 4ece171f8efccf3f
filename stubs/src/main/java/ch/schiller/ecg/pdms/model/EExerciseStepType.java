// Host stand-in: the phases of an exercise test.
package ch.schiller.ecg.pdms.model;

public enum EExerciseStepType {
    Sitting,
    WarmUp,
    Work,
    Recover
}
