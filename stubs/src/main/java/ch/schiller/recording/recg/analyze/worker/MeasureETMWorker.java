// Host stand-in: the ECG measurement. Detects the R peaks, averages the beats, and measures the
// global QRS duration and heart rate and each lead's R and S amplitude from the samples.
package ch.schiller.recording.recg.analyze.worker;

import ch.schiller.ecg.ELeadMeasurement;
import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.measurement.MutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MeasureETMWorker {

    /** Detection threshold, share of the strongest QRS slope. */
    private static final double DETECTION_THRESHOLD = 0.4;
    /** QRS boundary threshold on the averaged beat, share of its strongest slope. */
    private static final double BOUNDARY_THRESHOLD = 0.15;
    private static final int REFRACTORY_MS = 250;

    private final IImmutableSampleList2D samples;
    private final double hz;
    private IImmutableSampleList2D averagedBeat;
    private final MutableMeasurementSet measurements = new MutableMeasurementSet();
    private int heartRate;
    private int qrsDuration;
    private int[] rAmplitudes;
    private int[] sAmplitudes;

    /**
     * @param samples
     *            the leads in microvolts, several beats long
     * @param powerlineFilter
     *            the filter the samples were recorded with (the stand-in filters nothing)
     * @param interpretation
     *            the host's interpretation switch; the stand-in measures only
     */
    public MeasureETMWorker(final IImmutableSampleList2D samples, final EPowerlineFilter powerlineFilter, final boolean interpretation) {
        this.samples = samples;
        this.hz = samples.getMetaData().getSamplingFrequency().getHz();
    }

    public void doETMMeasuring() {
        final int channels = samples.getChannelCount();
        rAmplitudes = new int[channels];
        sAmplitudes = new int[channels];
        final List<Integer> peaks = detectBeats();
        if (peaks.size() < 2) {
            averagedBeat = ImmutableSampleList2D.createWithoutClone(new MutableSampleArray2D(samples.getMetaData(), 0));
            return;
        }
        final int[] rr = new int[peaks.size() - 1];
        for (int i = 1; i < peaks.size(); i++) {
            rr[i - 1] = peaks.get(i) - peaks.get(i - 1);
        }
        Arrays.sort(rr);
        final int medianRr = rr[rr.length / 2];
        heartRate = (int) Math.round(60 * hz / medianRr);

        final int before = (int) (medianRr * 0.4);
        final int length = medianRr;
        final MutableSampleArray2D average = new MutableSampleArray2D(samples.getMetaData(), length);
        final long[][] sums = new long[channels][length];
        int count = 0;
        for (int peak : peaks) {
            if (peak - before >= 0 && peak - before + length <= samples.getSampleCount()) {
                for (int c = 0; c < channels; c++) {
                    for (int i = 0; i < length; i++) {
                        sums[c][i] += samples.get(c, peak - before + i);
                    }
                }
                count++;
            }
        }
        for (int c = 0; c < channels; c++) {
            for (int i = 0; i < length; i++) {
                average.set(c, i, (int) Math.round((double) sums[c][i] / Math.max(1, count)));
            }
        }
        averagedBeat = ImmutableSampleList2D.createWithoutClone(average);
        measureAveragedBeat(before);
    }

    /** The fiducial points (centre of each QRS), sample indices. */
    private List<Integer> detectBeats() {
        final int n = samples.getSampleCount();
        final double[] slope = slopeSum(samples);
        // A moving average over one 50 Hz period keeps mains hum out of the detection.
        final int window = Math.max(1, (int) Math.round(hz / 50));
        final double[] smooth = new double[n];
        double sum = 0;
        for (int i = 0; i < n; i++) {
            sum += slope[i] - (i >= window ? slope[i - window] : 0);
            smooth[i] = sum / window;
        }
        final double[] sorted = smooth.clone();
        Arrays.sort(sorted);
        final double threshold = DETECTION_THRESHOLD * sorted[(int) (n * 0.99)];
        final int refractory = (int) (REFRACTORY_MS * hz / 1000);
        final List<Integer> peaks = new ArrayList<>();
        int i = 0;
        while (i < n) {
            if (smooth[i] > threshold && threshold > 0) {
                // the centre of the slope above the threshold; the moving average lags by half its window
                double weight = 0;
                double moment = 0;
                int j = i;
                for (; j < n && smooth[j] > threshold; j++) {
                    weight += smooth[j];
                    moment += smooth[j] * j;
                }
                peaks.add(Math.max(0, (int) Math.round(moment / weight) - window / 2));
                i = Math.max(j, i + refractory);
            } else {
                i++;
            }
        }
        return peaks;
    }

    /** Sum over the leads of the absolute slope (central difference), per sample. */
    private static double[] slopeSum(final IImmutableSampleList2D list) {
        final int n = list.getSampleCount();
        final double[] slope = new double[n];
        for (int c = 0; c < list.getChannelCount(); c++) {
            for (int i = 1; i < n - 1; i++) {
                slope[i] += Math.abs(list.get(c, i + 1) - list.get(c, i - 1)) / 2.0;
            }
        }
        return slope;
    }

    private void measureAveragedBeat(final int fiducial) {
        final double[] slope = slopeSum(averagedBeat);
        final int n = slope.length;
        final int search = (int) (60 * hz / 1000);
        int peak = fiducial;
        for (int i = Math.max(0, fiducial - search); i < Math.min(n, fiducial + search); i++) {
            if (slope[i] > slope[peak]) {
                peak = i;
            }
        }
        final double threshold = BOUNDARY_THRESHOLD * slope[peak];
        final int onset = boundary(slope, peak, -1, threshold);
        final int offset = boundary(slope, peak, 1, threshold);
        qrsDuration = (int) Math.round((offset - onset) * 1000 / hz);

        // one 50 Hz period ending shortly before the QRS
        final int baselineFrom = Math.max(0, onset - (int) (25 * hz / 1000));
        final int baselineTo = Math.max(baselineFrom + 1, onset - (int) (5 * hz / 1000));
        for (int c = 0; c < averagedBeat.getChannelCount(); c++) {
            double baseline = 0;
            for (int i = baselineFrom; i < baselineTo; i++) {
                baseline += averagedBeat.get(c, i);
            }
            baseline /= baselineTo - baselineFrom;
            int rIndex = onset;
            for (int i = onset; i <= offset; i++) {
                if (averagedBeat.get(c, i) > averagedBeat.get(c, rIndex)) {
                    rIndex = i;
                }
            }
            int sMin = averagedBeat.get(c, rIndex);
            for (int i = rIndex; i <= offset; i++) {
                sMin = Math.min(sMin, averagedBeat.get(c, i));
            }
            rAmplitudes[c] = (int) Math.round(Math.max(0, averagedBeat.get(c, rIndex) - baseline));
            sAmplitudes[c] = (int) Math.round(Math.max(0, baseline - sMin));
        }

        measurements.put(new Measurement(ECalculatedSignal.QRS, EResolution.NONE, qrsDuration));
        measurements.put(new Measurement(ENumericSignal.HR, EResolution.NONE, heartRate));
        final List<ISignal> leads = samples.getMetaData().getSignals();
        for (int c = 0; c < leads.size(); c++) {
            final ISignal lead = leads.get(c);
            measurements.put(new Measurement(ELeadMeasurement.R_AMPL.getSignalForLead(lead), lead, EResolution.MICRO, rAmplitudes[c]));
            measurements.put(new Measurement(ELeadMeasurement.S_AMPL.getSignalForLead(lead), lead, EResolution.MICRO, sAmplitudes[c]));
        }
    }

    /**
     * Walks from the peak in the direction until the slope stays below the threshold for three
     * samples; returns the last sample above it.
     */
    private static int boundary(final double[] slope, final int peak, final int direction, final double threshold) {
        int last = peak;
        int quiet = 0;
        for (int i = peak; i >= 0 && i < slope.length && quiet < 3; i += direction) {
            if (slope[i] > threshold) {
                last = i;
                quiet = 0;
            } else {
                quiet++;
            }
        }
        return last;
    }

    /** The averaged beat, 12 leads, one RR interval long. */
    public IImmutableSampleList2D getMeasuredSampleData() {
        return averagedBeat;
    }

    public IImmutableMeasurementSet getMeasuredMeasurements() {
        return measurements.cloneReadOnly();
    }

    /** bpm, 0 with fewer than two beats. */
    public int getHeartRate() {
        return heartRate;
    }

    /** ms */
    public int getQrsDuration() {
        return qrsDuration;
    }

    /** uV above the baseline before the QRS. */
    public int getRAmplitude(final EECGSignal lead) {
        return rAmplitudes[samples.getMetaData().getSignals().indexOf(lead)];
    }

    /** uV below the baseline after the R peak (a positive number). */
    public int getSAmplitude(final EECGSignal lead) {
        return sAmplitudes[samples.getMetaData().getSignals().indexOf(lead)];
    }
}
