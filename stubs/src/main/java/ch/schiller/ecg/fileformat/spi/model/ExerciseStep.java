// Host stand-in: one step of an exercise recording (rhythm and averaged samples, measurements).
package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;

public class ExerciseStep {

    private final IImmutableSampleList2D rhythmSampleList;
    private final IImmutableSampleList2D averageSampleList;
    private IImmutableMeasurementSet measurementMap;

    public ExerciseStep(IImmutableSampleList2D rhythmSampleList, IImmutableSampleList2D averageSampleList) {
        this.rhythmSampleList = rhythmSampleList;
        this.averageSampleList = averageSampleList;
    }

    public IImmutableSampleList2D getRhythmSampleList() {
        return rhythmSampleList;
    }

    public IImmutableSampleList2D getAverageSampleList() {
        return averageSampleList;
    }

    public IImmutableMeasurementSet getMeasurementMap() {
        return measurementMap;
    }

    public void setMeasurementMap(IImmutableMeasurementSet measurementMap) {
        this.measurementMap = measurementMap;
    }
}
