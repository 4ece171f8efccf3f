// Host stand-in: the physical value of one sample step (ONE_MICRO: 1 uV for ECG leads).
package ch.schiller.ecg.data.sample.meta;

public enum Resolution {
    ONE(1.0),
    ONE_MICRO(0.000001);

    private final double value;

    Resolution(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}
