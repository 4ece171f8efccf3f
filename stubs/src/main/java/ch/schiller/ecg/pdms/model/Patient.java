// Host stand-in: a patient of the patient store with its visits.
package ch.schiller.ecg.pdms.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Patient {

    private String patientId;
    private String lastname;
    private String firstname;
    private final List<Visit> visits = new ArrayList<>();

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

    /** Adds the visit and makes this its patient. */
    public void addVisit(Visit visit) {
        visits.add(visit);
        visit.setPatient(this);
    }

    public List<Visit> getVisits() {
        return Collections.unmodifiableList(visits);
    }
}
