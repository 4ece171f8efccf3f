// Host stand-in: measurements by signal, in the order they were first put.
package ch.schiller.ecg.data.measurement;

import ch.schiller.ecg.data.ISignal;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MutableMeasurementSet implements IMutableMeasurementSet {

    private final Map<ISignal, Measurement> measurements = new LinkedHashMap<>();

    @Override
    public void put(Measurement measurement) {
        measurements.put(measurement.getSignal(), measurement);
    }

    @Override
    public int size() {
        return measurements.size();
    }

    @Override
    public IImmutableMeasurementSet cloneReadOnly() {
        Map<ISignal, Measurement> copy = Collections.unmodifiableMap(new LinkedHashMap<>(measurements));
        return new IImmutableMeasurementSet() {
            @Override
            public int size() {
                return copy.size();
            }
        };
    }
}
