// Host stand-in: the noise added to the norm data (none, or a 25 uV peak 50 Hz sine).
package ch.schiller.ecg.data.sample.cts;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;

public enum ECTSNoise {
    NoNoise(0, 0),
    _25uV_peak_50Hz(25, 50);

    private final int peakMicroVolt;
    private final double frequencyHz;

    ECTSNoise(int peakMicroVolt, double frequencyHz) {
        this.peakMicroVolt = peakMicroVolt;
        this.frequencyHz = frequencyHz;
    }

    /** Adds the noise to every channel (the list is in uV). */
    public void addTo(IMutableSampleList2D list) {
        if (peakMicroVolt == 0) {
            return;
        }
        double hz = list.getMetaData().getSamplingFrequency().getHz();
        for (int i = 0; i < list.getSampleCount(); i++) {
            int noise = (int) Math.round(peakMicroVolt * Math.sin(2 * Math.PI * frequencyHz * i / hz));
            for (int channel = 0; channel < list.getChannelCount(); channel++) {
                list.set(channel, i, list.get(channel, i) + noise);
            }
        }
    }
}
