// Host stand-in: identifies a peripheral device (type id, display name, unique id).
package ch.schiller.ecg.dataprocessor.spi.device;

public final class DeviceIdentification {

    private final String deviceId;
    private final String displayName;
    private final String uniqueId;

    public DeviceIdentification(final String deviceId, final String displayName, final String uniqueId) {
        this.deviceId = deviceId;
        this.displayName = displayName;
        this.uniqueId = uniqueId;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return deviceId + " " + displayName + " (" + uniqueId + ")";
    }
}
