// Host stand-in: the host's ECG paper speed settings (mm per s).
package ch.schiller.ui.settings;

public enum EWaveWidgetSpeed {
    _12_5_mm_per_s(12.5),
    _25_mm_per_s(25),
    _50_mm_per_s(50);

    private final double speed;

    EWaveWidgetSpeed(double speed) {
        this.speed = speed;
    }

    /** Millimetres per second. */
    public double getSpeed() {
        return speed;
    }
}
