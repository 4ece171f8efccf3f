// Host stand-in: the event starting an exercise step (sub-record) with its file number.
package ch.schiller.ecg.pdms.model.event.exercise;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.EExerciseStepType;

public class StartExerciseSubrecordEvent extends Event {

    private final short fileNumber;
    private final EExerciseStepType stepType;

    public StartExerciseSubrecordEvent(int timestamp, short fileNumber, EExerciseStepType stepType) {
        super(EEventType.START_SUBRECORD, timestamp);
        this.fileNumber = fileNumber;
        this.stepType = stepType;
    }

    public short getFileNumber() {
        return fileNumber;
    }

    public EExerciseStepType getStepType() {
        return stepType;
    }
}
