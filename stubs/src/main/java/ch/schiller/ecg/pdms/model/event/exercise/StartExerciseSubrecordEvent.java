// Host stand-in: the event starting an exercise step (sub-record) with its file number.
package ch.schiller.ecg.pdms.model.event.exercise;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.EExerciseStepType;

public class StartExerciseSubrecordEvent extends Event {

    public StartExerciseSubrecordEvent(int timestamp, short fileNumber, EExerciseStepType stepType) {
        super(EEventType.START_SUBRECORD, timestamp);
    }
}
