// Host stand-in: one measured value of a signal (in a lead, for lead measurements), scaled by its
// resolution.
package ch.schiller.ecg.data.measurement;

import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.ISignal;

public final class Measurement {

    private final ISignal signal;
    private final ISignal lead;
    private final EResolution resolution;
    private final int value;

    public Measurement(ISignal signal, EResolution resolution, int value) {
        this(signal, null, resolution, value);
    }

    public Measurement(ISignal signal, ISignal lead, EResolution resolution, int value) {
        this.signal = signal;
        this.lead = lead;
        this.resolution = resolution;
        this.value = value;
    }

    public ISignal getSignal() {
        return signal;
    }

    /** The lead the value was measured in, or null for global measurements. */
    public ISignal getLead() {
        return lead;
    }

    public EResolution getResolution() {
        return resolution;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return signal.name() + "=" + value + " " + resolution;
    }
}
