// Host stand-in: the removable storage device, the folder HostSettings.storageDevice() while it
// exists (checked on each read).
package ch.schiller.host;

import ch.schiller.services.spi.io.IStorageDevices;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

public final class HostStorageDevices implements IStorageDevices {

    private final ReadOnlyObjectWrapper<Path> defaultStorageDevicePath = new ReadOnlyObjectWrapper<>();

    @Override
    public ReadOnlyObjectProperty<Path> defaultStorageDevicePathProperty() {
        Path path = HostSettings.storageDevice();
        defaultStorageDevicePath.set(Files.isDirectory(path) ? path : null);
        return defaultStorageDevicePath.getReadOnlyProperty();
    }
}
