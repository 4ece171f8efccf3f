// Host stand-in: the scale of a stored measurement value (value * factor = physical value).
package ch.schiller.ecg.data;

public enum EResolution {
    NONE(1.0),
    DECI(0.1),
    CENTI(0.01),
    MILLI(0.001),
    MICRO(0.000001);

    private final double factor;

    EResolution(double factor) {
        this.factor = factor;
    }

    public double getFactor() {
        return factor;
    }
}
