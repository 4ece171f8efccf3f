// Host stand-in: a stored resting ECG (rhythm samples, averaged beats, measurements).
package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;

public class RestingEcgData extends RecordingData {

    private IImmutableSampleList2D averageSampleList;

    public IImmutableSampleList2D getAverageSampleList() {
        return averageSampleList;
    }

    public void setAverageSampleList(IImmutableSampleList2D averageSampleList) {
        this.averageSampleList = averageSampleList;
    }
}
