// Host stand-in: the time of an exercise reference beat, with its file number.
package ch.schiller.ecg.pdms.model.event.exercise;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.StringEvent;
import ch.schiller.ecg.pdms.model.EExerciseReferenceType;

public class ExerciseReferenceEvent extends StringEvent {

    private final short fileNumber;
    private final EExerciseReferenceType referenceType;

    public ExerciseReferenceEvent(int timestamp, short fileNumber, EExerciseReferenceType referenceType, String text) {
        super(EEventType.EXERCISE_REFERENCE, timestamp, text);
        this.fileNumber = fileNumber;
        this.referenceType = referenceType;
    }

    public short getFileNumber() {
        return fileNumber;
    }

    public EExerciseReferenceType getReferenceType() {
        return referenceType;
    }
}
