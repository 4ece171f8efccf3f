// Host stand-in: the ECG library's generator of artificial sample lists.
package ch.schiller.ecg.data.sample;

import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

public final class SampleDataGenerator {

    /**
     * offset + amplitude * sin(...) over sampleCount samples, with the given number of periods
     * over the list; each channel is shifted in phase by one channel's share of a period.
     */
    public IMutableSampleList2D createSinusSignal(SignalMetaData2D metaData, int sampleCount, int amplitude, int offset, int periods) {
        MutableSampleArray2D list = new MutableSampleArray2D(metaData, sampleCount);
        int channels = metaData.getChannelCount();
        for (int channel = 0; channel < channels; channel++) {
            double phase = 2 * Math.PI * channel / channels;
            for (int i = 0; i < sampleCount; i++) {
                list.set(channel, i, (int) Math.round(offset + amplitude * Math.sin(2 * Math.PI * periods * i / sampleCount + phase)));
            }
        }
        return list;
    }
}
