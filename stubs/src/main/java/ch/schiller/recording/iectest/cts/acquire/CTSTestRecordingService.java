// Host stand-in: records a norm dataset's length of the live ECG from the storage listeners of
// DataDevices, measures it and compares it with the dataset's reference beat.
package ch.schiller.recording.iectest.cts.acquire;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.cts.ECTSNoise;
import ch.schiller.ecg.data.sample.cts.ECTSNormData;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.dataprocessor.spi.device.EAmplifierType;
import ch.schiller.recording.iectest.cts.CTSRecordingResult;
import ch.schiller.services.datamanager.DataDevices;
import ch.schiller.services.datamanager.ISampleListener;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

public final class CTSTestRecordingService extends Service<CTSRecordingResult> {

    /** Longer than the recording by this much without enough samples means there is no signal. */
    private static final long SIGNAL_TIMEOUT_MS = 5000;

    private final ObjectProperty<ECTSNormData> normData = new SimpleObjectProperty<>(this, "normData");
    private final ObjectProperty<EAmplifierType> amplifierType = new SimpleObjectProperty<>(this, "amplifierType");

    public ObjectProperty<ECTSNormData> normDataProperty() {
        return normData;
    }

    public ObjectProperty<EAmplifierType> amplifierTypeProperty() {
        return amplifierType;
    }

    @Override
    protected Task<CTSRecordingResult> createTask() {
        final ECTSNormData data = normData.get();
        return new Task<>() {
            @Override
            protected CTSRecordingResult call() throws Exception {
                final int sampleCount = data.loadData1kHz(ECTSNoise.NoNoise).getSampleCount();
                updateMessage("Recording " + data.name() + " (" + sampleCount / 1000 + " s)");
                final IImmutableSampleList2D samples = record(sampleCount, this::isCancelled, this::updateProgress);
                updateMessage("Measuring " + data.name());
                return CTSRecordingResult.evaluate(data.name(), data.getBeat(), samples, EPowerlineFilter.OFF);
            }
        };
    }

    /** Receives the progress of a recording: samples recorded so far, samples wanted. */
    public interface RecordingProgress {
        void update(long done, long total);
    }

    /**
     * Records the next sampleCount samples of the live ECG (1 kHz) from the storage listeners.
     *
     * @throws IOException when the samples do not arrive in time
     * @throws InterruptedException when cancelled
     */
    public static IImmutableSampleList2D record(final int sampleCount, final BooleanSupplier cancelled, final RecordingProgress progress)
            throws IOException, InterruptedException {
        final Recorder recorder = new Recorder(sampleCount);
        DataDevices.getInstance().addStorageListener(recorder);
        try {
            final long end = System.currentTimeMillis() + sampleCount + SIGNAL_TIMEOUT_MS;
            while (!recorder.done.await(200, TimeUnit.MILLISECONDS)) {
                if (cancelled.getAsBoolean()) {
                    throw new InterruptedException("Recording cancelled");
                }
                if (System.currentTimeMillis() > end) {
                    throw new IOException("No ECG signal: " + recorder.position + " of " + sampleCount + " samples received");
                }
                progress.update(recorder.position, sampleCount);
            }
            progress.update(sampleCount, sampleCount);
        } finally {
            DataDevices.getInstance().removeStorageListener(recorder);
        }
        return ImmutableSampleList2D.createWithoutClone(recorder.samples);
    }

    private static final class Recorder implements ISampleListener {
        private final int sampleCount;
        private final CountDownLatch done = new CountDownLatch(1);
        private volatile MutableSampleArray2D samples;
        private volatile int position;

        Recorder(final int sampleCount) {
            this.sampleCount = sampleCount;
        }

        @Override
        public synchronized void onSamples(final IImmutableSampleList2D chunk, final int pacemakerPulses) {
            if (samples == null) {
                samples = new MutableSampleArray2D(chunk.getMetaData(), sampleCount);
            }
            final int n = Math.min(chunk.getSampleCount(), sampleCount - position);
            for (int channel = 0; channel < chunk.getChannelCount(); channel++) {
                for (int i = 0; i < n; i++) {
                    samples.set(channel, position + i, chunk.get(channel, i));
                }
            }
            position += n;
            if (position == sampleCount) {
                done.countDown();
            }
        }
    }
}
