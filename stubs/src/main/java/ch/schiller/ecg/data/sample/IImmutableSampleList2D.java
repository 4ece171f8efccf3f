// Host stand-in: a sample list that does not change.
package ch.schiller.ecg.data.sample;

public interface IImmutableSampleList2D extends ISampleList2D {
}
