/*
 * Provides the resting-ECG variant of the recording data generator. It builds a 10-second, 12-lead
 * recording whose rhythm data is the ANE20001 reference signal without noise, with averaged beats
 * and measurements computed from that signal.
 */
package ch.schiller.maintenance.service;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.SampleListUtils;
import ch.schiller.ecg.data.sample.cts.ECTSNoise;
import ch.schiller.ecg.data.sample.cts.ECTSNormData;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.recording.recg.analyze.worker.MeasureETMWorker;

import java.time.ZonedDateTime;

final class RecgRecordingDataGenerator extends AbstractRecordingDataGenerator<RestingEcgData> {

    private final static ELeadConfiguration LEAD_CONFIG = ELeadConfiguration.Standard12;

    @Override
    Recording createRecording(final ZonedDateTime startTime) {
        Recording recording = super.createRecording(startTime);
        recording.setRecordingType(ERecordingType.RestingECG);
        // Ten seconds, which matches the 10,000 ms of samples built in createRecordingData.
        recording.setEndTime(recording.getStartTime().plusSeconds(10));
        recording.setLeadConfiguration(LEAD_CONFIG);
        return recording;
    }

    @Override
    RestingEcgData createRecordingData(final Recording recording) {
        // The reference data is repeated until it spans 10,000 ms.
        IImmutableSampleList2D inputData1kHz = ImmutableSampleList2D.createWithoutClone(SampleListUtils.repeatForMillis(ECTSNormData.ANE20001.loadData1kHz(ECTSNoise.NoNoise), 10_000));
        // Measurement runs with the powerline filter off. doETMMeasuring must finish before the
        // measured sample data and measurements are read below.
        MeasureETMWorker worker = new MeasureETMWorker(inputData1kHz, EPowerlineFilter.OFF, false);
        worker.doETMMeasuring();
        RestingEcgData data = new RestingEcgData();
        data.setRecording(recording);
        data.setRhythmSampleList(inputData1kHz);
        data.setAverageSampleList(worker.getMeasuredSampleData());
        data.setMeasurementMap(worker.getMeasuredMeasurements());
        data.setLeadConfig(LEAD_CONFIG);
        // This sets only the filter stored for display as the 50 Hz notch; the measurement above
        // used no filter.
        data.setDisplayedPowerlineFilter(EPowerlineFilter._50HZ_NOTCH);
        return data;
    }
}
