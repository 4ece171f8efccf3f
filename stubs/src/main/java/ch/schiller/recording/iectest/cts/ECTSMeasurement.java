// Host stand-in: the kinds of measurement rows a norm test compares (one global row, the per-lead
// amplitude rows).
package ch.schiller.recording.iectest.cts;

import java.util.List;

public enum ECTSMeasurement {
    GLOBAL,
    R_AMPLITUDE,
    S_AMPLITUDE;

    public static List<ECTSMeasurement> leadSpecificTypes() {
        return List.of(R_AMPLITUDE, S_AMPLITUDE);
    }
}
