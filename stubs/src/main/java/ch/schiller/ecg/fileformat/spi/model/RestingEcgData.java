// Host stand-in: a stored resting ECG (rhythm samples, averaged beats, measurements). The
// recording store stand-in writes no averaged beats, so they are not kept.
package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;

public class RestingEcgData extends RecordingData {

    public void setAverageSampleList(IImmutableSampleList2D averageSampleList) {
    }
}
