// Host stand-in: the reference beats of an exercise test, with their file ids.
package ch.schiller.ecg.pdms.model;

public enum EExerciseReferenceType {
    InvalidReferenceType((short) -1),
    PreStressReference((short) 0),
    EarlyStressReference((short) 1),
    MaxStressReference((short) 2),
    EarlyRecoveryReference((short) 3),
    LateRecoveryReference((short) 4);

    private final short id;

    EExerciseReferenceType(short id) {
        this.id = id;
    }

    /** The type with the id, or InvalidReferenceType. */
    public static EExerciseReferenceType fromId(short id) {
        for (EExerciseReferenceType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return InvalidReferenceType;
    }
}
