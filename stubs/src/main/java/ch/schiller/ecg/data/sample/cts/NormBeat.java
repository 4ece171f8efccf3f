// Host stand-in: the parameters of a synthetic 12-lead beat (the norm data's reference values) and
// its sampling: P and T half-sine waves, R and S flat-topped triangles, repeated at the heart rate.
package ch.schiller.ecg.data.sample.cts;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import java.util.List;

public final class NormBeat {

    /** Length of the norm data sets. */
    public static final long LENGTH_MILLIS = 10_000;

    /** Share of the QRS complex taken by the R wave when there is an S wave. */
    private static final double R_SHARE = 0.6;

    /** R and S have a flat top this long (ms), so every 1 kHz or 500 Hz sampling hits the amplitude. */
    private static final double PLATEAU = 2.5;

    private final int heartRate;
    private final int pDuration;
    private final int pqInterval;
    private final int qrsDuration;
    private final int qtInterval;
    private final int pAmplitude;
    private final int tAmplitude;
    private final int[] rAmplitudes;
    private final int[] sAmplitudes;

    /**
     * @param heartRate bpm
     * @param pDuration ms
     * @param pqInterval P onset to QRS onset, ms
     * @param qrsDuration ms
     * @param qtInterval QRS onset to T end, ms
     * @param pAmplitude P height in uV (negative in leads whose QRS is mainly negative)
     * @param tAmplitude T height in uV (same sign rule)
     * @param rAmplitudes R height per lead in uV, leads in Standard12 STANDARD order
     * @param sAmplitudes S depth per lead in uV (positive numbers)
     */
    public NormBeat(int heartRate, int pDuration, int pqInterval, int qrsDuration, int qtInterval, int pAmplitude, int tAmplitude,
            int[] rAmplitudes, int[] sAmplitudes) {
        if (rAmplitudes.length != 12 || sAmplitudes.length != 12 || pqInterval + qtInterval >= 60_000 / heartRate || pDuration > pqInterval) {
            throw new IllegalArgumentException("Beat does not fit");
        }
        this.heartRate = heartRate;
        this.pDuration = pDuration;
        this.pqInterval = pqInterval;
        this.qrsDuration = qrsDuration;
        this.qtInterval = qtInterval;
        this.pAmplitude = pAmplitude;
        this.tAmplitude = tAmplitude;
        this.rAmplitudes = rAmplitudes.clone();
        this.sAmplitudes = sAmplitudes.clone();
    }

    public int getHeartRate() {
        return heartRate;
    }

    public int getQrsDuration() {
        return qrsDuration;
    }

    /** The T wave ends the QT interval and takes 60 % of the time after the QRS complex. */
    private int getTDuration() {
        return (int) Math.round((qtInterval - qrsDuration) * 0.6);
    }

    public int getRAmplitude(EECGSignal lead) {
        return rAmplitudes[lead.ordinal()];
    }

    public int getSAmplitude(EECGSignal lead) {
        return sAmplitudes[lead.ordinal()];
    }

    private int getPAmplitude(EECGSignal lead) {
        return getRAmplitude(lead) >= getSAmplitude(lead) ? pAmplitude : -pAmplitude;
    }

    private int getTAmplitude(EECGSignal lead) {
        return getRAmplitude(lead) >= getSAmplitude(lead) ? tAmplitude : -tAmplitude;
    }

    /** The value of one lead at a time (ms) after the start of a beat, uV. */
    private double valueAt(EECGSignal lead, double millisInBeat) {
        double t = millisInBeat;
        if (t < pDuration) {
            return getPAmplitude(lead) * Math.sin(Math.PI * t / pDuration);
        }
        double q = t - pqInterval;
        if (q >= 0 && q < qrsDuration) {
            int r = getRAmplitude(lead);
            int s = getSAmplitude(lead);
            double rEnd = r == 0 ? 0 : s == 0 ? qrsDuration : qrsDuration * R_SHARE;
            if (q < rEnd) {
                return r * trapezoid(q, rEnd);
            }
            return -s * trapezoid(q - rEnd, qrsDuration - rEnd);
        }
        int tDuration = getTDuration();
        double tq = q - (qtInterval - tDuration);
        if (tq >= 0 && tq < tDuration) {
            return getTAmplitude(lead) * Math.sin(Math.PI * tq / tDuration);
        }
        return 0;
    }

    /** 0 to 1 and back over the duration, with a flat top of PLATEAU ms in the middle. */
    private static double trapezoid(double x, double duration) {
        double ramp = (duration - PLATEAU) / 2;
        return Math.min(1, Math.min(x, duration - x) / ramp);
    }

    /**
     * The 12 leads (Standard12, STANDARD order) in uV for the given time, beats starting at 0 ms.
     */
    public IMutableSampleList2D sample(SamplingFrequency frequency, long millis) {
        List<ISignal> leads = ELeadConfiguration.Standard12.getSignals(ELeadOrder.STANDARD);
        SignalMetaData2D metaData = new SignalMetaData2D(SignalBandwidthFactory.UNDEFINED, EPowerlineFilter.OFF, Resolution.ONE_MICRO, frequency, leads);
        int count = (int) frequency.getSamplesForMilliseconds(millis);
        MutableSampleArray2D list = new MutableSampleArray2D(metaData, count);
        double rr = 60_000.0 / heartRate;
        for (int channel = 0; channel < leads.size(); channel++) {
            EECGSignal lead = (EECGSignal) leads.get(channel);
            for (int i = 0; i < count; i++) {
                double t = i * 1000.0 / frequency.getHz();
                list.set(channel, i, (int) Math.round(valueAt(lead, t % rr)));
            }
        }
        return list;
    }

    /** A norm data set: 10 s of this beat with the noise added. */
    public IImmutableSampleList2D load(SamplingFrequency frequency, ECTSNoise noise) {
        IMutableSampleList2D list = sample(frequency, LENGTH_MILLIS);
        noise.addTo(list);
        return ImmutableSampleList2D.createWithoutClone(list);
    }

    /** A norm data set made of one beat (the CTS and the CSE data sets). */
    public interface Dataset {

        NormBeat getBeat();

        default IImmutableSampleList2D loadData1kHz(ECTSNoise noise) {
            return getBeat().load(SamplingFrequency._1000HZ, noise);
        }
    }
}
