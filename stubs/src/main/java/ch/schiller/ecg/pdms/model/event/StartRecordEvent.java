// Host stand-in: the event starting a recording.
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.time.ZonedDateTime;

public class StartRecordEvent extends Event {

    private final ZonedDateTime startTime;
    private final ERecordingType recordingType;
    private final ELeadConfiguration leadConfiguration;
    private final EPowerlineFilter powerlineFilter;

    public StartRecordEvent(int timestamp, ZonedDateTime startTime, ERecordingType recordingType, ELeadConfiguration leadConfiguration,
            EPowerlineFilter powerlineFilter) {
        super(EEventType.START_RECORD, timestamp);
        this.startTime = startTime;
        this.recordingType = recordingType;
        this.leadConfiguration = leadConfiguration;
        this.powerlineFilter = powerlineFilter;
    }

    public ZonedDateTime getStartTime() {
        return startTime;
    }

    public ERecordingType getRecordingType() {
        return recordingType;
    }

    public ELeadConfiguration getLeadConfiguration() {
        return leadConfiguration;
    }

    public EPowerlineFilter getPowerlineFilter() {
        return powerlineFilter;
    }
}
