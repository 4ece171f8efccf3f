// Host stand-in: a recording of the patient store (what, when, which leads, which device); the
// stand-in keeps what and when, nothing here reads the leads or the device.
package ch.schiller.ecg.pdms.model;

import ch.schiller.ecg.ELeadConfiguration;

import java.time.ZonedDateTime;

public class Recording {

    private ERecordingType recordingType;
    private ZonedDateTime startTime;
    private ZonedDateTime endTime;
    private Visit visit;

    public ERecordingType getRecordingType() {
        return recordingType;
    }

    public void setRecordingType(ERecordingType recordingType) {
        this.recordingType = recordingType;
    }

    public ZonedDateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(ZonedDateTime startTime) {
        this.startTime = startTime;
    }

    public ZonedDateTime getEndTime() {
        return endTime;
    }

    public void setEndTime(ZonedDateTime endTime) {
        this.endTime = endTime;
    }

    public void setLeadConfiguration(ELeadConfiguration leadConfiguration) {
    }

    public void setDeviceModel(String deviceModel) {
    }

    public Visit getVisit() {
        return visit;
    }

    void setVisit(Visit visit) {
        this.visit = visit;
    }
}
