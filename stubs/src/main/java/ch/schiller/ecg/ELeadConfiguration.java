// Host stand-in: the lead configurations of the ECG library (only the 12-lead one is used).
package ch.schiller.ecg;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;

import java.util.List;

public enum ELeadConfiguration {
    Standard12(List.of(EECGSignal.values()));

    private final List<ISignal> signals;

    ELeadConfiguration(List<ISignal> signals) {
        this.signals = signals;
    }

    /** The leads in STANDARD order. */
    public List<ISignal> getSignals() {
        return signals;
    }

    public List<ISignal> getSignals(ELeadOrder order) {
        return signals;
    }
}
