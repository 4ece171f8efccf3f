// Host stand-in: a visit of a patient.
package ch.schiller.ecg.pdms.model;

public class Visit {

    private String visitId;
    private Patient patient;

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

    /** Makes this the recording's visit. */
    public void addRecording(Recording recording) {
        recording.setVisit(this);
    }
}
