// Host stand-in: a sample list that can be written and extended.
package ch.schiller.ecg.data.sample;

public interface IMutableSampleList2D extends ISampleList2D {

    void set(int channel, int index, int value);

    /** Appends all samples of the other list (same channels). */
    void append(ISampleList2D other);
}
