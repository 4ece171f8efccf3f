// Host stand-in: a read-only view on a sample list (a window of it, for sub lists).
package ch.schiller.ecg.data.sample;

import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

public final class ImmutableSampleList2D implements IImmutableSampleList2D {

    private final ISampleList2D source;
    private final int offset;
    private final int sampleCount;

    private ImmutableSampleList2D(ISampleList2D source, int offset, int sampleCount) {
        this.source = source;
        this.offset = offset;
        this.sampleCount = sampleCount;
    }

    /** Wraps the list without copying; the caller must not change it afterwards. */
    public static IImmutableSampleList2D createWithoutClone(ISampleList2D list) {
        if (list instanceof IImmutableSampleList2D) {
            return (IImmutableSampleList2D) list;
        }
        return new ImmutableSampleList2D(list, 0, list.getSampleCount());
    }

    public static IImmutableSampleList2D copyOf(ISampleList2D list) {
        return new ImmutableSampleList2D(MutableSampleArray2D.copy(list, 0, list.getSampleCount()), 0, list.getSampleCount());
    }

    @Override
    public SignalMetaData2D getMetaData() {
        return source.getMetaData();
    }

    @Override
    public int getChannelCount() {
        return source.getChannelCount();
    }

    @Override
    public int getSampleCount() {
        return sampleCount;
    }

    @Override
    public int get(int channel, int index) {
        if (index < 0 || index >= sampleCount) {
            throw new IndexOutOfBoundsException(index);
        }
        return source.get(channel, offset + index);
    }

    @Override
    public IImmutableSampleList2D getSubList(int from, int to) {
        if (from < 0 || to > sampleCount || from > to) {
            throw new IndexOutOfBoundsException(String.format("%d..%d of %d", from, to, sampleCount));
        }
        return new ImmutableSampleList2D(source, offset + from, to - from);
    }

    @Override
    public IImmutableSampleList2D cloneReadOnly() {
        return this;
    }

    @Override
    public IMutableSampleList2D cloneMutable() {
        return MutableSampleArray2D.copy(this, 0, sampleCount);
    }
}
