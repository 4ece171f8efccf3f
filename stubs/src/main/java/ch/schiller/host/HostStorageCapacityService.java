// Host stand-in: the recording store's capacity; Full while the free space of
// HostSettings.recordingStore() is below HostSettings.recordingStoreMinFree() (checked on each
// read).
package ch.schiller.host;

import ch.schiller.services.storage.EStorageCapacityState;
import ch.schiller.services.storage.IStorageCapacityService;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectPropertyBase;

public final class HostStorageCapacityService implements IStorageCapacityService {

    private final ReadOnlyObjectProperty<EStorageCapacityState> capacityState = new ReadOnlyObjectPropertyBase<>() {
        @Override
        public EStorageCapacityState get() {
            try {
                Path store = Files.createDirectories(HostSettings.recordingStore());
                return Files.getFileStore(store).getUsableSpace() < HostSettings.recordingStoreMinFree()
                        ? EStorageCapacityState.Full
                        : EStorageCapacityState.Ok;
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }

        @Override
        public Object getBean() {
            return HostStorageCapacityService.this;
        }

        @Override
        public String getName() {
            return "capacityState";
        }
    };

    @Override
    public ReadOnlyObjectProperty<EStorageCapacityState> capacityStateProperty() {
        return capacityState;
    }
}
