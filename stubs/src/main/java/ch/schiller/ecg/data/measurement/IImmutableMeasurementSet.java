// Host stand-in: a read-only set of measurements, one per signal.
package ch.schiller.ecg.data.measurement;

public interface IImmutableMeasurementSet {

    int size();
}
