// Host stand-in: the CSE data sets, here a few synthetic beats with their own parameters (no data
// of the real database). Each set is 10 s long.
package ch.schiller.recording.iectest.cse;

import ch.schiller.ecg.data.sample.cts.NormBeat;

public enum ECSEDataset implements NormBeat.Dataset {
    // leads: I, II, III, aVR, aVL, aVF, V1, V2, V3, V4, V5, V6
    CSE_001(new NormBeat(72, 100, 156, 96, 384, 110, 300,
            new int[] {900, 1100, 350, 100, 500, 700, 250, 700, 1100, 1700, 1500, 1150},
            new int[] {100, 120, 350, 950, 150, 200, 1200, 1600, 900, 350, 150, 60})),
    CSE_002(new NormBeat(84, 96, 144, 110, 360, 90, 250,
            new int[] {400, 700, 600, 200, 150, 650, 350, 500, 600, 900, 1000, 850},
            new int[] {300, 250, 150, 500, 450, 100, 700, 900, 700, 500, 300, 200})),
    CSE_003(new NormBeat(54, 116, 184, 104, 430, 150, 380,
            new int[] {1100, 1400, 500, 120, 600, 900, 200, 800, 1300, 2000, 1800, 1400},
            new int[] {60, 100, 300, 1200, 100, 120, 1400, 1800, 1000, 400, 120, 50}));

    private final NormBeat beat;

    ECSEDataset(NormBeat beat) {
        this.beat = beat;
    }

    @Override
    public NormBeat getBeat() {
        return beat;
    }
}
