// Host stand-in: receiver of the live ECG stream (12 leads, microvolts, 1 kHz chunks).
package ch.schiller.services.datamanager;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;

public interface ISampleListener {

    /**
     * @param samples
     *            12 leads in ELeadConfiguration.Standard12 / ELeadOrder.STANDARD order, microvolts, 1 kHz.
     * @param pacemakerPulses
     *            Number of pacemaker pulses starting in this chunk.
     */
    void onSamples(IImmutableSampleList2D samples, int pacemakerPulses);
}
