// Host stand-in: the measurements of one kind (global or one per lead) of a norm test result.
package ch.schiller.recording.iectest.common;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.recording.iectest.cts.ECTSMeasurement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NormTestMeasurementSet {

    private final ECTSMeasurement measurementType;
    private final Map<ISignal, NormTestMeasurement> measurements = new LinkedHashMap<>();

    public NormTestMeasurementSet(final ECTSMeasurement measurementType) {
        this.measurementType = measurementType;
    }

    public ECTSMeasurement getMeasurementType() {
        return measurementType;
    }

    public void add(final NormTestMeasurement measurement) {
        measurements.put(measurement.getSignal(), measurement);
    }

    /** Null when this set has no value for the signal. */
    public NormTestMeasurement getNormMeasurement(final ISignal signal) {
        return measurements.get(signal);
    }

    public List<NormTestMeasurement> getMeasurements() {
        return new ArrayList<>(measurements.values());
    }

    public boolean isResultValid() {
        return measurements.values().stream().allMatch(NormTestMeasurement::isResultValid);
    }
}
