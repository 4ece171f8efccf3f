// Host stand-in: one measured value of a norm test, with its reference value and tolerance.
package ch.schiller.recording.iectest.common;

import ch.schiller.ecg.data.ISignal;

public final class NormTestMeasurement {

    private final ISignal signal;
    private final double referenceValue;
    private final double etmValue;
    private final double tolerance;

    public NormTestMeasurement(final ISignal signal, final double referenceValue, final double etmValue, final double tolerance) {
        this.signal = signal;
        this.referenceValue = referenceValue;
        this.etmValue = etmValue;
        this.tolerance = tolerance;
    }

    public ISignal getSignal() {
        return signal;
    }

    public double getReferenceValue() {
        return referenceValue;
    }

    /** The value the measurement found in the recorded samples. */
    public double getEtmValue() {
        return etmValue;
    }

    public double getTolerance() {
        return tolerance;
    }

    public boolean isResultValid() {
        return Math.abs(etmValue - referenceValue) <= tolerance;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%s %.0f (ref %.0f +/- %.0f) %s", signal, etmValue, referenceValue, tolerance,
                isResultValid() ? "OK" : "FAILED");
    }
}
