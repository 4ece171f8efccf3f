// Host stand-in: the CTS norm data sets, here synthetic beats with their own parameters (no data
// of the real norm database). Each set is 10 s long.
package ch.schiller.ecg.data.sample.cts;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;

public enum ECTSNormData implements NormBeat.Dataset {
    // leads: I, II, III, aVR, aVL, aVF, V1, V2, V3, V4, V5, V6
    /** Calibration-like: 60 bpm, a large pure R wave of 2 mV in every lead. */
    CAL20160(new NormBeat(60, 100, 160, 100, 400, 100, 300,
            new int[] {2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000},
            new int[12])),
    ANE20000(new NormBeat(96, 110, 150, 94, 370, 120, 280,
            new int[] {650, 1050, 420, 120, 300, 720, 220, 480, 850, 1400, 1300, 1050},
            new int[] {120, 180, 300, 760, 240, 140, 950, 1250, 720, 380, 180, 90})),
    ANE20001(new NormBeat(60, 104, 170, 100, 410, 140, 350,
            new int[] {800, 1200, 480, 90, 420, 820, 180, 600, 1000, 1600, 1450, 1200},
            new int[] {80, 150, 220, 900, 160, 110, 1100, 1500, 800, 300, 140, 70})),
    ANE20002(new NormBeat(120, 90, 130, 86, 300, 100, 220,
            new int[] {550, 900, 380, 150, 260, 610, 300, 650, 780, 1200, 1100, 900},
            new int[] {150, 230, 280, 650, 200, 170, 850, 1100, 650, 450, 250, 120}));

    private final NormBeat beat;

    ECTSNormData(NormBeat beat) {
        this.beat = beat;
    }

    @Override
    public NormBeat getBeat() {
        return beat;
    }

    public IImmutableSampleList2D loadData500Hz(ECTSNoise noise) {
        return beat.load(SamplingFrequency._500HZ, noise);
    }
}
