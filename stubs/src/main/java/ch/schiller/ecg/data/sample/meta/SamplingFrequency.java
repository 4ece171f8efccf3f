// Host stand-in: the sampling frequencies of the ECG library's sample lists.
package ch.schiller.ecg.data.sample.meta;

public enum SamplingFrequency {
    _1000HZ(1000.0),
    _500HZ(500.0),
    _0_5HZ(0.5),
    _0_1HZ(0.1);

    private final double hz;

    SamplingFrequency(double hz) {
        this.hz = hz;
    }

    public double getHz() {
        return hz;
    }

    public long getSamplesForMilliseconds(long milliseconds) {
        return Math.round(milliseconds * hz / 1000.0);
    }
}
