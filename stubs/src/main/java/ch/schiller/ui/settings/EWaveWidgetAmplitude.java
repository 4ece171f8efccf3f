// Host stand-in: the host's ECG amplitude settings (mm per mV).
package ch.schiller.ui.settings;

public enum EWaveWidgetAmplitude {
    _5_mm_per_mV(5),
    _10_mm_per_mV(10),
    _20_mm_per_mV(20);

    private final double amplitude;

    EWaveWidgetAmplitude(double amplitude) {
        this.amplitude = amplitude;
    }

    /** Millimetres per millivolt. */
    public double getAmplitude() {
        return amplitude;
    }
}
