// Host stand-in: a set of measurements that takes new ones (one per signal, the last one wins).
package ch.schiller.ecg.data.measurement;

public interface IMutableMeasurementSet extends IImmutableMeasurementSet {

    void put(Measurement measurement);

    IImmutableMeasurementSet cloneReadOnly();
}
