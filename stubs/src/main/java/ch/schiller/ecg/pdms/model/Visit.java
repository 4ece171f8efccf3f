// Host stand-in: a visit of a patient with its recordings.
package ch.schiller.ecg.pdms.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Visit {

    private String visitId;
    private Patient patient;
    private final List<Recording> recordings = new ArrayList<>();

    public String getVisitId() {
        return visitId;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    public Patient getPatient() {
        return patient;
    }

    void setPatient(Patient patient) {
        this.patient = patient;
    }

    /** Adds the recording and makes this its visit. */
    public void addRecording(Recording recording) {
        recordings.add(recording);
        recording.setVisit(this);
    }

    public List<Recording> getRecordings() {
        return Collections.unmodifiableList(recordings);
    }
}
