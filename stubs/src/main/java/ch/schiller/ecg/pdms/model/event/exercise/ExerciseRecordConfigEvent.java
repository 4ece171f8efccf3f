// Host stand-in: the exercise configuration (protocol and exercise type) of a recording.
package ch.schiller.ecg.pdms.model.event.exercise;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.StringEvent;
import ch.schiller.ecg.pdms.model.EExerciseType;

public class ExerciseRecordConfigEvent extends StringEvent {

    public ExerciseRecordConfigEvent(int timestamp, short protocolId, EExerciseType exerciseType, String protocolName) {
        super(EEventType.EXERCISE_RECORD_CONFIG, timestamp, protocolName);
    }
}
