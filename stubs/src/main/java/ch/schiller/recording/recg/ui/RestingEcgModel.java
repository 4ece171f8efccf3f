// Host stand-in: the resting ECG model. It holds no patient or visit data of its own; the
// recording gets the model's type, times and lead configuration.
package ch.schiller.recording.recg.ui;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;

import java.time.ZonedDateTime;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public final class RestingEcgModel implements IRestingEcgModel {

    private final ObjectProperty<ZonedDateTime> recordingStartTime = new SimpleObjectProperty<>();
    private final ObjectProperty<ZonedDateTime> recordingEndTime = new SimpleObjectProperty<>();
    private final ObjectProperty<ELeadConfiguration> leadconfig = new SimpleObjectProperty<>(ELeadConfiguration.Standard12);
    private final ObjectProperty<IImmutableSampleList2D> filteredRhythmSampleData = new SimpleObjectProperty<>();
    private final ObjectProperty<IImmutableSampleList2D> averageSampleData = new SimpleObjectProperty<>();
    private final ObjectProperty<IImmutableMeasurementSet> measurements = new SimpleObjectProperty<>();

    @Override
    public ObjectProperty<ZonedDateTime> recordingStartTimeProperty() {
        return recordingStartTime;
    }

    @Override
    public ObjectProperty<ZonedDateTime> recordingEndTimeProperty() {
        return recordingEndTime;
    }

    @Override
    public ObjectProperty<ELeadConfiguration> leadconfigProperty() {
        return leadconfig;
    }

    @Override
    public ObjectProperty<IImmutableSampleList2D> filteredRhythmSampleDataProperty() {
        return filteredRhythmSampleData;
    }

    @Override
    public ObjectProperty<IImmutableSampleList2D> averageSampleDataProperty() {
        return averageSampleData;
    }

    @Override
    public ObjectProperty<IImmutableMeasurementSet> measurementsProperty() {
        return measurements;
    }

    @Override
    public Recording fillRecordingDataWithModel(Recording recording) {
        recording.setRecordingType(ERecordingType.RestingECG);
        recording.setStartTime(recordingStartTime.get());
        recording.setEndTime(recordingEndTime.get());
        recording.setLeadConfiguration(leadconfig.get());
        return recording;
    }

    @Override
    public Visit fillVisitDataWithModel(Visit visit) {
        return visit;
    }

    @Override
    public Patient fillPatientDataWithModel(Patient patient) {
        return patient;
    }
}
