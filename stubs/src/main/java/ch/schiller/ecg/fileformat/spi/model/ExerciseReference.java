// Host stand-in: a reference beat of an exercise recording (same content as a step).
package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;

public class ExerciseReference extends ExerciseStep {

    public ExerciseReference(IImmutableSampleList2D rhythmSampleList, IImmutableSampleList2D averageSampleList) {
        super(rhythmSampleList, averageSampleList);
    }
}
