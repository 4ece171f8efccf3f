// Host stand-in: the description of a multi-channel sample list (one channel per signal).
package ch.schiller.ecg.data.sample.meta;

import ch.schiller.ecg.data.ISignal;

import java.util.List;

public final class SignalMetaData2D {

    private final Resolution resolution;
    private final SamplingFrequency samplingFrequency;
    private final List<ISignal> signals;

    public SignalMetaData2D(SignalBandwidthFactory.Bandwidth bandwidth, EPowerlineFilter powerlineFilter, Resolution resolution,
            SamplingFrequency samplingFrequency, List<? extends ISignal> signals) {
        this.resolution = resolution;
        this.samplingFrequency = samplingFrequency;
        this.signals = List.copyOf(signals);
    }

    public Resolution getResolution() {
        return resolution;
    }

    public SamplingFrequency getSamplingFrequency() {
        return samplingFrequency;
    }

    public List<ISignal> getSignals() {
        return signals;
    }

    public List<ISignal> getSignalIds() {
        return signals;
    }

    public int getChannelCount() {
        return signals.size();
    }
}
