// Host stand-in: the host's ECG paper speed settings (mm per s).
package ch.schiller.ui.settings;

public enum EWaveWidgetSpeed {
    _12_5_mm_per_s(12.5);

    private final double speed;

    EWaveWidgetSpeed(double speed) {
        this.speed = speed;
    }

    /** Millimetres per second. */
    public double getSpeed() {
        return speed;
    }
}
