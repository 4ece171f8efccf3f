/*
 * Builds a minimal patient, visit and recording chain for one start time and passes the recording
 * to a subclass, which turns it into recording data of type T; create always runs these two steps
 * in that order.
 */
package ch.schiller.maintenance.service;

import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;

import java.time.ZonedDateTime;

abstract class AbstractRecordingDataGenerator<T extends RecordingData> {

    final T create(final ZonedDateTime startTime) {
        Recording recording = createRecording(startTime);

        return createRecordingData(recording);
    }

    Recording createRecording(final ZonedDateTime startTime) {
        Patient patient = new Patient();
        // Ids use epoch seconds zero-padded to twelve digits, e.g. 1700000000 gives
        // Pat001700000000, so two calls within the same second produce equal ids.
        patient.setPatientId(String.format("Pat%012d", startTime.toEpochSecond()));
        patient.setLastname("Generator");
        patient.setFirstname("Johnny");

        Visit visit = new Visit();
        visit.setVisitId(String.format("Vid%012d", startTime.toEpochSecond()));
        patient.addVisit(visit);

        Recording recording = new Recording();
        recording.setStartTime(startTime);
        visit.addRecording(recording);
        return recording;
    }


    /**
     * Receives the recording already linked under its visit and patient.
     */
    abstract T createRecordingData(Recording recording);

}
