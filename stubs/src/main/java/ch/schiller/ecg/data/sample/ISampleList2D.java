// Host stand-in: a multi-channel list of int samples in the resolution of its metadata.
package ch.schiller.ecg.data.sample;

import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

public interface ISampleList2D {

    SignalMetaData2D getMetaData();

    int getChannelCount();

    int getSampleCount();

    int get(int channel, int index);

    /** The samples from (inclusive) to (exclusive), read-only. */
    IImmutableSampleList2D getSubList(int from, int to);

    IImmutableSampleList2D cloneReadOnly();

    IMutableSampleList2D cloneMutable();
}
