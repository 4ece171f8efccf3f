// Host stand-in: a read-only set of measurements, one per signal.
package ch.schiller.ecg.data.measurement;

import ch.schiller.ecg.data.ISignal;

public interface IImmutableMeasurementSet {

    /** The measurement of the signal, or null. */
    Measurement get(ISignal signal);

    int size();
}
