// Host stand-in: the kinds of exercise tests.
package ch.schiller.ecg.pdms.model;

public enum EExerciseType {
    Bicycle
}
