// Host stand-in: the time of an exercise reference beat; file number and type are not kept.
package ch.schiller.ecg.pdms.model.event.exercise;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.StringEvent;
import ch.schiller.ecg.pdms.model.EExerciseReferenceType;

public class ExerciseReferenceEvent extends StringEvent {

    public ExerciseReferenceEvent(int timestamp, short fileNumber, EExerciseReferenceType referenceType, String text) {
        super(EEventType.EXERCISE_REFERENCE, timestamp, text);
    }
}
