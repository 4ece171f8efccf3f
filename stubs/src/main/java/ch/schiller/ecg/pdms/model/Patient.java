// Host stand-in: a patient of the patient store.
package ch.schiller.ecg.pdms.model;

public class Patient {

    private String patientId;
    private String lastname;
    private String firstname;

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    /** Makes this the visit's patient. */
    public void addVisit(Visit visit) {
        visit.setPatient(this);
    }
}
