// Host stand-in: the battery state, the capacity (percent) of the first battery folder, read on
// each access; 0 without a battery.
package ch.schiller.host;

import ch.schiller.services.spi.battery.IBatteryStateService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerPropertyBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HostBatteryStateService implements IBatteryStateService {

    private static final Logger LOG = LoggerFactory.getLogger(HostBatteryStateService.class);

    private final ReadOnlyIntegerProperty capacity = new ReadOnlyIntegerPropertyBase() {
        @Override
        public int get() {
            if (HostSettings.batteryFolders().isEmpty()) {
                return 0;
            }
            Path file = HostSettings.batteryFolders().get(0).resolve("capacity");
            try {
                return Files.exists(file) ? Integer.parseInt(Files.readString(file).trim()) : 0;
            } catch (IOException | NumberFormatException ex) {
                LOG.warn("Cannot read battery capacity from {}: {}", file, ex.getMessage());
                return 0;
            }
        }

        @Override
        public Object getBean() {
            return HostBatteryStateService.this;
        }

        @Override
        public String getName() {
            return "capacity";
        }
    };

    @Override
    public ReadOnlyIntegerProperty capacityProperty() {
        return capacity;
    }
}
