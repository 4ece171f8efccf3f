// Host stand-in: helpers of the ECG library for sample lists.
package ch.schiller.ecg.data.sample;

public final class SampleListUtils {

    private SampleListUtils() {
    }

    /** The list repeated from its start until it covers exactly the given milliseconds. */
    public static IMutableSampleList2D repeatForMillis(ISampleList2D list, long milliseconds) {
        int count = (int) list.getMetaData().getSamplingFrequency().getSamplesForMilliseconds(milliseconds);
        MutableSampleArray2D result = new MutableSampleArray2D(list.getMetaData(), count);
        int length = list.getSampleCount();
        for (int channel = 0; channel < list.getChannelCount(); channel++) {
            for (int i = 0; i < count; i++) {
                result.set(channel, i, list.get(channel, i % length));
            }
        }
        return result;
    }
}
