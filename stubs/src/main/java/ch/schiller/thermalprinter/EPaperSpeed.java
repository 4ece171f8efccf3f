// Host stand-in: the thermal printer's paper speeds.
package ch.schiller.thermalprinter;

public enum EPaperSpeed {
    _5_MM(50),
    _10_MM(100),
    _12_5_MM(125),
    _25_MM(250),
    _50_MM(500);

    private final int speedIn10thMmPerSecond;

    EPaperSpeed(int speedIn10thMmPerSecond) {
        this.speedIn10thMmPerSecond = speedIn10thMmPerSecond;
    }

    public int getSpeedIn10thMmPerSecond() {
        return speedIn10thMmPerSecond;
    }

    public double getSpeedInMmPerSecond() {
        return speedIn10thMmPerSecond / 10.0;
    }
}
