// Host stand-in: the result of one norm test recording: the recorded samples, the measurements
// found in them and their comparison with the dataset's reference beat.
package ch.schiller.recording.iectest.cts;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.cts.NormBeat;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.recording.iectest.common.NormTestMeasurement;
import ch.schiller.recording.iectest.common.NormTestMeasurementSet;
import ch.schiller.recording.recg.analyze.worker.MeasureETMWorker;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class CTSRecordingResult {

    /** Amplitudes pass within this many microvolts or this fraction of the reference, whichever is larger. */
    static final double AMPLITUDE_TOLERANCE_UV = 40;
    static final double AMPLITUDE_TOLERANCE_REL = 0.10;
    static final double QRS_TOLERANCE_MS = 10;
    static final double HEART_RATE_TOLERANCE_BPM = 2;

    private final String name;
    private final IImmutableSampleList2D rawWaveData;
    private final NormTestMeasurementSet globalSet = new NormTestMeasurementSet(ECTSMeasurement.GLOBAL);
    private final Map<ECTSMeasurement, NormTestMeasurementSet> leadSets = new EnumMap<>(ECTSMeasurement.class);

    private CTSRecordingResult(final String name, final IImmutableSampleList2D rawWaveData) {
        this.name = name;
        this.rawWaveData = rawWaveData;
    }

    /**
     * Measures the recorded samples and compares the values with the reference beat.
     */
    public static CTSRecordingResult evaluate(final String name, final NormBeat reference, final IImmutableSampleList2D samples,
            final EPowerlineFilter powerlineFilter) {
        final MeasureETMWorker worker = new MeasureETMWorker(samples, powerlineFilter, false);
        worker.doETMMeasuring();
        final CTSRecordingResult result = new CTSRecordingResult(name, samples);
        result.globalSet.add(new NormTestMeasurement(ECalculatedSignal.QRS, reference.getQrsDuration(), worker.getQrsDuration(), QRS_TOLERANCE_MS));
        result.globalSet.add(new NormTestMeasurement(ENumericSignal.HR, reference.getHeartRate(), worker.getHeartRate(), HEART_RATE_TOLERANCE_BPM));
        final NormTestMeasurementSet rSet = new NormTestMeasurementSet(ECTSMeasurement.R_AMPLITUDE);
        final NormTestMeasurementSet sSet = new NormTestMeasurementSet(ECTSMeasurement.S_AMPLITUDE);
        for (ISignal signal : ELeadConfiguration.Standard12.getSignals(ELeadOrder.STANDARD)) {
            final EECGSignal lead = (EECGSignal) signal;
            rSet.add(amplitude(lead, reference.getRAmplitude(lead), worker.getRAmplitude(lead)));
            sSet.add(amplitude(lead, reference.getSAmplitude(lead), worker.getSAmplitude(lead)));
        }
        result.leadSets.put(ECTSMeasurement.R_AMPLITUDE, rSet);
        result.leadSets.put(ECTSMeasurement.S_AMPLITUDE, sSet);
        return result;
    }

    private static NormTestMeasurement amplitude(final EECGSignal lead, final int reference, final int measured) {
        final double tolerance = Math.max(AMPLITUDE_TOLERANCE_UV, Math.abs(reference) * AMPLITUDE_TOLERANCE_REL);
        return new NormTestMeasurement(lead, reference, measured, tolerance);
    }

    /** The dataset's name. */
    public String getName() {
        return name;
    }

    public IImmutableSampleList2D getRawWaveData() {
        return rawWaveData;
    }

    public NormTestMeasurementSet getNormGlobalMeasurementSet() {
        return globalSet;
    }

    /** Null for a type without a per-lead set. */
    public NormTestMeasurementSet getNormLeadMeasurementMap(final ECTSMeasurement type) {
        return leadSets.get(type);
    }

    /** The global set first, then the per-lead sets. */
    public List<NormTestMeasurementSet> getAllMeasurementSets() {
        final List<NormTestMeasurementSet> sets = new ArrayList<>();
        sets.add(globalSet);
        sets.addAll(leadSets.values());
        return sets;
    }

    public boolean isResultValid() {
        return getAllMeasurementSets().stream().allMatch(NormTestMeasurementSet::isResultValid);
    }

    @Override
    public String toString() {
        return name + " " + (isResultValid() ? "OK" : "FAILED");
    }
}
