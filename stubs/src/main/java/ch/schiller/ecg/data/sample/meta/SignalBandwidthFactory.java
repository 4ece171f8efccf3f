// Host stand-in: the signal bandwidths of the ECG library (only the undefined one is used).
package ch.schiller.ecg.data.sample.meta;

public final class SignalBandwidthFactory {

    /** No known band limits. */
    public static final Bandwidth UNDEFINED = new Bandwidth(Double.NaN, Double.NaN);

    private SignalBandwidthFactory() {
    }

    public record Bandwidth(double lowHz, double highHz) {
    }
}
