// Host stand-in: the model of one resting ECG recording (its time window, lead configuration,
// signals and measurements) and how it fills the patient data model.
package ch.schiller.recording.recg.ui;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;

import java.time.ZonedDateTime;

import javafx.beans.property.ObjectProperty;

public interface IRestingEcgModel {

    ObjectProperty<ZonedDateTime> recordingStartTimeProperty();

    ObjectProperty<ZonedDateTime> recordingEndTimeProperty();

    ObjectProperty<ELeadConfiguration> leadconfigProperty();

    ObjectProperty<IImmutableSampleList2D> filteredRhythmSampleDataProperty();

    ObjectProperty<IImmutableSampleList2D> averageSampleDataProperty();

    ObjectProperty<IImmutableMeasurementSet> measurementsProperty();

    Recording fillRecordingDataWithModel(Recording recording);

    Visit fillVisitDataWithModel(Visit visit);

    Patient fillPatientDataWithModel(Patient patient);
}
