// Host stand-in: the host's ECG amplitude settings (mm per mV).
package ch.schiller.ui.settings;

public enum EWaveWidgetAmplitude {
    _10_mm_per_mV(10);

    private final double amplitude;

    EWaveWidgetAmplitude(double amplitude) {
        this.amplitude = amplitude;
    }

    /** Millimetres per millivolt. */
    public double getAmplitude() {
        return amplitude;
    }
}
