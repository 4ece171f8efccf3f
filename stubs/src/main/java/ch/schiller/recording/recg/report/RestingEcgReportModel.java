// Host stand-in: the printable data of a resting ECG recording.
package ch.schiller.recording.recg.report;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.reporting.IReportDataModel;

public final class RestingEcgReportModel implements IReportDataModel {

    private final IImmutableSampleList2D rhythmData;

    public RestingEcgReportModel(Recording recording, ELeadConfiguration leadConfiguration, IImmutableSampleList2D rhythmData,
            IImmutableSampleList2D averageData, IImmutableMeasurementSet measurements) {
        // the stand-in's only report prints the rhythm
        this.rhythmData = rhythmData;
    }

    public IImmutableSampleList2D getRhythmData() {
        return rhythmData;
    }
}
