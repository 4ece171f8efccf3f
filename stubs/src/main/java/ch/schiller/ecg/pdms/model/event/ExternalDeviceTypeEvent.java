// Host stand-in: the external device (e.g. ergometer) used in the recording.
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.StringEvent;
import ch.schiller.ecg.pdms.model.EExternalDeviceType;

public class ExternalDeviceTypeEvent extends StringEvent {

    public ExternalDeviceTypeEvent(int timestamp, EExternalDeviceType deviceType, short deviceId, String deviceName) {
        super(EEventType.EXTERNAL_DEVICE_TYPE, timestamp, deviceName);
    }
}
