// Host stand-in: the signal bandwidths of the ECG library (only the undefined one is used).
package ch.schiller.ecg.data.sample.meta;

public final class SignalBandwidthFactory {

    /** No known band limits. */
    public static final Bandwidth UNDEFINED = new Bandwidth();

    private SignalBandwidthFactory() {
    }

    public record Bandwidth() {
    }
}
