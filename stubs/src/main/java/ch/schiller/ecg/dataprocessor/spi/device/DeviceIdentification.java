// Host stand-in: identifies a peripheral device (type id, display name, unique id); the stand-in
// keeps the display name.
package ch.schiller.ecg.dataprocessor.spi.device;

public final class DeviceIdentification {

    private final String displayName;

    public DeviceIdentification(final String deviceId, final String displayName, final String uniqueId) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
