// Host stand-in: a storage listener that keeps the last minute of the live ECG, so a resting ECG
// can be taken from the samples of a past time window.
package ch.schiller.recording.recg.acquire;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.services.datamanager.ISampleListener;

import java.time.Duration;
import java.time.Instant;

import javax.annotation.CheckForNull;

public final class RecgAcquiringBuffer implements ISampleListener {

    private static final long KEEP_MILLIS = 60_000;

    private IMutableSampleList2D buffer;
    /** Arrival time of the last sample in the buffer. */
    private Instant lastSampleTime;

    @Override
    public synchronized void onSamples(IImmutableSampleList2D samples, int pacemakerPulses) {
        if (buffer == null) {
            buffer = samples.cloneMutable();
        } else {
            buffer.append(samples);
        }
        lastSampleTime = Instant.now();
        long keep = buffer.getMetaData().getSamplingFrequency().getSamplesForMilliseconds(KEEP_MILLIS);
        if (buffer.getSampleCount() > 2 * keep) {
            buffer = buffer.getSubList((int) (buffer.getSampleCount() - keep), buffer.getSampleCount()).cloneMutable();
        }
    }

    /**
     * The buffered samples between start and end (the last sample counts as taken when it arrived), or null
     * when none of the window is buffered. The result is shorter than the window where the buffer
     * does not reach back to its start or forward to its end.
     */
    @CheckForNull
    public synchronized IImmutableSampleList2D getSamples(Instant start, Instant end) {
        if (buffer == null) {
            return null;
        }
        SamplingFrequency frequency = buffer.getMetaData().getSamplingFrequency();
        int count = buffer.getSampleCount();
        long startIndex = count - frequency.getSamplesForMilliseconds(Duration.between(start, lastSampleTime).toMillis());
        long endIndex = startIndex + frequency.getSamplesForMilliseconds(Duration.between(start, end).toMillis());
        int from = (int) Math.max(0, startIndex);
        int to = (int) Math.min(count, endIndex);
        return to > from ? buffer.getSubList(from, to) : null;
    }
}
