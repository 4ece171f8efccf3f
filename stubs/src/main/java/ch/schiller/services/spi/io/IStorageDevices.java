// Host stand-in: the host's removable storage devices; the path is null while none is present.
package ch.schiller.services.spi.io;

import java.nio.file.Path;

import javafx.beans.property.ReadOnlyObjectProperty;

public interface IStorageDevices {

    ReadOnlyObjectProperty<Path> defaultStorageDevicePathProperty();
}
