// Host stand-in: a growable sample list backed by one int array per channel.
package ch.schiller.ecg.data.sample;

import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import java.util.Arrays;

public final class MutableSampleArray2D implements IMutableSampleList2D {

    private final SignalMetaData2D metaData;
    private int[][] data;
    private int sampleCount;

    /** A zero-filled list of sampleCount samples per channel. */
    public MutableSampleArray2D(SignalMetaData2D metaData, int sampleCount) {
        this.metaData = metaData;
        this.data = new int[metaData.getChannelCount()][sampleCount];
        this.sampleCount = sampleCount;
    }

    /** A zero-filled list (the flat line, e.g. before a calibration pulse). */
    public static MutableSampleArray2D createFilledArray(SignalMetaData2D metaData, int sampleCount) {
        return new MutableSampleArray2D(metaData, sampleCount);
    }

    static MutableSampleArray2D copy(ISampleList2D source, int from, int to) {
        if (from < 0 || to > source.getSampleCount() || from > to) {
            throw new IndexOutOfBoundsException(String.format("%d..%d of %d", from, to, source.getSampleCount()));
        }
        MutableSampleArray2D copy = new MutableSampleArray2D(source.getMetaData(), to - from);
        for (int channel = 0; channel < copy.data.length; channel++) {
            for (int i = from; i < to; i++) {
                copy.data[channel][i - from] = source.get(channel, i);
            }
        }
        return copy;
    }

    @Override
    public SignalMetaData2D getMetaData() {
        return metaData;
    }

    @Override
    public int getChannelCount() {
        return data.length;
    }

    @Override
    public int getSampleCount() {
        return sampleCount;
    }

    @Override
    public int get(int channel, int index) {
        return data[channel][index];
    }

    @Override
    public void set(int channel, int index, int value) {
        data[channel][index] = value;
    }

    @Override
    public void append(ISampleList2D other) {
        int newCount = sampleCount + other.getSampleCount();
        if (data.length > 0 && newCount > data[0].length) {
            int capacity = Math.max(newCount, data[0].length * 2);
            for (int channel = 0; channel < data.length; channel++) {
                data[channel] = Arrays.copyOf(data[channel], capacity);
            }
        }
        for (int channel = 0; channel < data.length; channel++) {
            for (int i = 0; i < other.getSampleCount(); i++) {
                data[channel][sampleCount + i] = other.get(channel, i);
            }
        }
        sampleCount = newCount;
    }

    @Override
    public IImmutableSampleList2D getSubList(int from, int to) {
        return ImmutableSampleList2D.createWithoutClone(copy(this, from, to));
    }

    @Override
    public IImmutableSampleList2D cloneReadOnly() {
        return ImmutableSampleList2D.copyOf(this);
    }

    @Override
    public IMutableSampleList2D cloneMutable() {
        return copy(this, 0, sampleCount);
    }
}
