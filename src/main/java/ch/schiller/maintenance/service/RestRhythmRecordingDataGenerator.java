/*
 * Provides the resting-rhythm variant of the recording data generator. It builds a 120-second,
 * 12-lead recording whose only sample data is the ANE20001 reference signal without noise,
 * repeated over the whole duration. Unlike the resting-ECG variant, it does no measurement.
 */
package ch.schiller.maintenance.service;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.SampleListUtils;
import ch.schiller.ecg.data.sample.cts.ECTSNoise;
import ch.schiller.ecg.data.sample.cts.ECTSNormData;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Recording;

import java.time.Duration;
import java.time.ZonedDateTime;

final class RestRhythmRecordingDataGenerator extends AbstractRecordingDataGenerator<RestingRhythmEcgData> {

    /**
     * Used for both the end time and the sample length, which keeps the two in step.
     */
    private final static Duration RECORDING_DURATION = Duration.ofSeconds(120);
    private final static ELeadConfiguration LEAD_CONFIG = ELeadConfiguration.Standard12;

    @Override
    Recording createRecording(final ZonedDateTime startTime) {
        Recording recording = super.createRecording(startTime);
        recording.setRecordingType(ERecordingType.RestingRhythm);
        recording.setLeadConfiguration(LEAD_CONFIG);
        recording.setEndTime(recording.getStartTime().plus(RECORDING_DURATION));
        return recording;
    }

    @Override
    RestingRhythmEcgData createRecordingData(final Recording recording) {
        // RECORDING_DURATION.toMillis() is 120,000, so the reference data is repeated to span two
        // minutes.
        IImmutableSampleList2D inputData1kHz = ImmutableSampleList2D.createWithoutClone(SampleListUtils.repeatForMillis(ECTSNormData.ANE20001.loadData1kHz(ECTSNoise.NoNoise), RECORDING_DURATION.toMillis()));
        RestingRhythmEcgData data = new RestingRhythmEcgData();
        data.setRecording(recording);
        data.setRhythmSampleList(inputData1kHz);
        data.setLeadConfig(LEAD_CONFIG);
        // This is a display setting only; the stored samples are not filtered here.
        data.setDisplayedPowerlineFilter(EPowerlineFilter._50HZ_NOTCH);
        return data;
    }
}
