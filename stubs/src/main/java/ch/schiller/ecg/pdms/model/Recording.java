// Host stand-in: a recording of the patient store (what, when, which leads, which device).
package ch.schiller.ecg.pdms.model;

import ch.schiller.ecg.ELeadConfiguration;

import java.time.ZonedDateTime;

public class Recording {

    private ERecordingType recordingType;
    private ZonedDateTime startTime;
    private ZonedDateTime endTime;
    private ELeadConfiguration leadConfiguration;
    private String deviceModel;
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

    public ELeadConfiguration getLeadConfiguration() {
        return leadConfiguration;
    }

    public void setLeadConfiguration(ELeadConfiguration leadConfiguration) {
        this.leadConfiguration = leadConfiguration;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public Visit getVisit() {
        return visit;
    }

    void setVisit(Visit visit) {
        this.visit = visit;
    }
}
