// Host stand-in: counts the pacemaker pulses marked in the live stream over a duration, measured
// in samples from the first chunk it receives.
package ch.schiller.tools;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.services.datamanager.ISampleListener;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.ReadOnlyDoubleWrapper;

public final class PMSpikeSampleDataListener implements ISampleListener {

    private final Duration duration;
    private final ReadOnlyDoubleWrapper progress = new ReadOnlyDoubleWrapper(0);
    private final CountDownLatch done = new CountDownLatch(1);
    private long samplesNeeded = -1;
    private long samplesSeen;
    private volatile int spikeCount;

    public PMSpikeSampleDataListener(final Duration duration) {
        this.duration = duration;
    }

    @Override
    public synchronized void onSamples(final IImmutableSampleList2D samples, final int pacemakerPulses) {
        if (done.getCount() == 0) {
            return;
        }
        if (samplesNeeded < 0) {
            samplesNeeded = samples.getMetaData().getSamplingFrequency().getSamplesForMilliseconds(duration.toMillis());
        }
        spikeCount += pacemakerPulses;
        samplesSeen += samples.getSampleCount();
        progress.set(Math.min(1d, (double) samplesSeen / samplesNeeded));
        if (samplesSeen >= samplesNeeded) {
            done.countDown();
        }
    }

    /** Progress 0..1 of the duration; updated on the thread delivering the samples. */
    public ReadOnlyDoubleProperty progressProperty() {
        return progress.getReadOnlyProperty();
    }

    /** Blocks until the duration's samples have been counted. */
    public void await() throws InterruptedException {
        done.await();
    }

    public int getSpikeCount() {
        return spikeCount;
    }
}
