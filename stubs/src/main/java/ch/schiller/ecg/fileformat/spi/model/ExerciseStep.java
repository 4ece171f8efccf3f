// Host stand-in: one step of an exercise recording (rhythm and averaged samples, measurements).
// The recording store stand-in writes the rhythm of the whole recording only, so a step keeps
// nothing.
package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;

public class ExerciseStep {

    public ExerciseStep(IImmutableSampleList2D rhythmSampleList, IImmutableSampleList2D averageSampleList) {
    }

    public void setMeasurementMap(IImmutableMeasurementSet measurementMap) {
    }
}
