// Host stand-in: one measured value of a signal (in a lead, for lead measurements), scaled by its
// resolution; nothing here reads the value, so the stand-in keeps the signal only.
package ch.schiller.ecg.data.measurement;

import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.ISignal;

public final class Measurement {

    private final ISignal signal;

    public Measurement(ISignal signal, EResolution resolution, int value) {
        this(signal, null, resolution, value);
    }

    public Measurement(ISignal signal, ISignal lead, EResolution resolution, int value) {
        this.signal = signal;
    }

    public ISignal getSignal() {
        return signal;
    }
}
