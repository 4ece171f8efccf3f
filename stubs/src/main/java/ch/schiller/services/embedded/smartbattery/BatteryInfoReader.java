// Host stand-in: reads one battery from a Linux power_supply-style folder (one value per file).
package ch.schiller.services.embedded.smartbattery;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;

public final class BatteryInfoReader implements Closeable {

    private static final List<String> NAMES = List.of("technology", "serial_number", "status", "capacity",
            "cycle_count", "health", "temp", "charge_now", "charge_full", "charge_full_design", "energy_now",
            "energy_full", "energy_full_design", "voltage_now", "voltage_max_design", "current_now",
            "time_to_full_now", "time_to_empty_now");

    private final Path batteryPath;

    public BatteryInfoReader(Path batteryPath) {
        this.batteryPath = batteryPath;
    }

    /** Null when the battery folder is not there (no battery in that slot). */
    @CheckForNull
    public SmartBatteryInfo readBatteryInfo() throws IOException {
        if (!Files.isDirectory(batteryPath)) {
            return null;
        }
        Map<String, String> values = new HashMap<>();
        for (String name : NAMES) {
            Path file = batteryPath.resolve(name);
            if (Files.isRegularFile(file)) {
                values.put(name, Files.readString(file).trim());
            }
        }
        return new SmartBatteryInfo(batteryPath, LocalDateTime.now(), values);
    }

    @Override
    public void close() {
        // the folder's files are read and closed one by one
    }
}
