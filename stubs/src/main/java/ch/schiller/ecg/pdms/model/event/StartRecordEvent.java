// Host stand-in: the event starting a recording.
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.time.ZonedDateTime;

public class StartRecordEvent extends Event {

    public StartRecordEvent(int timestamp, ZonedDateTime startTime, ERecordingType recordingType, ELeadConfiguration leadConfiguration,
            EPowerlineFilter powerlineFilter) {
        super(EEventType.START_RECORD, timestamp);
    }
}
