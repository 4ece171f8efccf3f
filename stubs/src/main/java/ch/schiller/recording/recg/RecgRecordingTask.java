// Host stand-in: takes a resting ECG from the acquiring buffer. It waits for the model's end
// time, copies the samples of the model's time window and measures them into the model.
package ch.schiller.recording.recg;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.recording.recg.acquire.RecgAcquiringBuffer;
import ch.schiller.recording.recg.analyze.worker.MeasureETMWorker;
import ch.schiller.recording.recg.ui.IRestingEcgModel;

import java.time.Duration;
import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RecgRecordingTask implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(RecgRecordingTask.class);

    /** Time for the last chunk of the window to arrive after the end time. */
    private static final long ARRIVAL_MARGIN_MILLIS = 300;

    private final IRestingEcgModel model;
    private final RecgAcquiringBuffer buffer;
    private boolean ignoreInvalidSamples;

    public RecgRecordingTask(IRestingEcgModel model, RecgAcquiringBuffer buffer) {
        this.model = model;
        this.buffer = buffer;
    }

    /** When set, samples missing from the window are taken as 0 instead of failing the recording. */
    public void setIgnoreInvalidSamples(boolean ignoreInvalidSamples) {
        this.ignoreInvalidSamples = ignoreInvalidSamples;
    }

    @Override
    public void run() {
        Instant start = model.recordingStartTimeProperty().get().toInstant();
        Instant end = model.recordingEndTimeProperty().get().toInstant();
        try {
            Thread.sleep(Math.max(0, Duration.between(Instant.now(), end).toMillis() + ARRIVAL_MARGIN_MILLIS));
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Recording interrupted", ex);
        }
        int expected = (int) SamplingFrequency._1000HZ.getSamplesForMilliseconds(Duration.between(start, end).toMillis());
        IImmutableSampleList2D window = buffer.getSamples(start, end);
        int acquired = window != null ? window.getSampleCount() : 0;
        if (acquired < expected) {
            if (!ignoreInvalidSamples) {
                throw new IllegalStateException(String.format("Only %d of %d samples acquired", acquired, expected));
            }
            LOG.warn("Only {} of {} samples acquired; the rest is taken as 0", acquired, expected);
            IMutableSampleList2D filled = new MutableSampleArray2D(window != null ? window.getMetaData() : standard12(), expected - acquired);
            if (window != null) {
                filled.append(window);
            }
            window = ImmutableSampleList2D.createWithoutClone(filled);
        }
        MeasureETMWorker worker = new MeasureETMWorker(window, EPowerlineFilter.OFF, false);
        worker.doETMMeasuring();
        model.leadconfigProperty().set(ELeadConfiguration.Standard12);
        model.filteredRhythmSampleDataProperty().set(window);
        model.averageSampleDataProperty().set(worker.getMeasuredSampleData());
        model.measurementsProperty().set(worker.getMeasuredMeasurements());
    }

    private static SignalMetaData2D standard12() {
        return new SignalMetaData2D(SignalBandwidthFactory.UNDEFINED, EPowerlineFilter.OFF, Resolution.ONE_MICRO,
                SamplingFrequency._1000HZ, ELeadConfiguration.Standard12.getSignals(ELeadOrder.STANDARD));
    }
}
