// Host stand-in: measurements taken per lead; each (measurement, lead) pair is a signal of its own.
package ch.schiller.ecg;

import ch.schiller.ecg.data.ISignal;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public enum ELeadMeasurement {
    R_AMPL,
    S_AMPL,
    J10_AMPL,
    J20_AMPL,
    J30_AMPL,
    J40_AMPL,
    J50_AMPL,
    J60_AMPL,
    J70_AMPL,
    J80_AMPL,
    J90_AMPL,
    J100_AMPL,
    J10_SLP,
    J20_SLP,
    J30_SLP,
    J40_SLP,
    J50_SLP,
    J60_SLP,
    J70_SLP,
    J80_SLP,
    J90_SLP,
    J100_SLP;

    private final Map<ISignal, LeadSignal> signals = new ConcurrentHashMap<>();

    /** The signal of this measurement in the given lead. */
    public ISignal getSignalForLead(ISignal lead) {
        return signals.computeIfAbsent(lead, l -> new LeadSignal(this, l));
    }

    /** The lead a signal of {@link #getSignalForLead} was made for, or null for other signals. */
    public static ISignal getLead(ISignal signal) {
        return signal instanceof LeadSignal ? ((LeadSignal) signal).lead : null;
    }

    private static final class LeadSignal implements ISignal {
        private final ELeadMeasurement measurement;
        private final ISignal lead;

        private LeadSignal(ELeadMeasurement measurement, ISignal lead) {
            this.measurement = Objects.requireNonNull(measurement);
            this.lead = Objects.requireNonNull(lead);
        }

        @Override
        public String name() {
            return measurement.name() + "_" + lead.name();
        }

        @Override
        public String getDisplayName() {
            return measurement.name() + " " + lead.getDisplayName();
        }
    }
}
