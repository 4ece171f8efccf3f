// Host stand-in: reads the batteries every interval, publishes the readings as its value and
// appends one CSV line per battery to the output file, until cancelled.
package ch.schiller.services.embedded.smartbattery;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

public final class BatteryStateLogService extends Service<List<SmartBatteryInfo>> {

    static final String CSV_HEADER = "time;battery;status;capacity;charge_now;voltage_now;current_now;temp;cycle_count";

    private final ObjectProperty<Duration> interval = new SimpleObjectProperty<>(Duration.ofSeconds(60));
    private final ObjectProperty<Path> csvOutputFile = new SimpleObjectProperty<>();
    private final ObservableList<Path> batteryRootPaths = FXCollections.observableArrayList();

    public ObjectProperty<Duration> intervalProperty() {
        return interval;
    }

    public ObjectProperty<Path> csvOutputFileProperty() {
        return csvOutputFile;
    }

    public ObservableList<Path> getBatteryRootPaths() {
        return batteryRootPaths;
    }

    @Override
    protected Task<List<SmartBatteryInfo>> createTask() {
        Duration period = interval.get();
        Path output = csvOutputFile.get();
        List<Path> paths = List.copyOf(batteryRootPaths);
        return new Task<>() {
            @Override
            protected List<SmartBatteryInfo> call() throws Exception {
                List<SmartBatteryInfo> infos = List.of();
                while (!isCancelled()) {
                    infos = read(paths);
                    updateValue(infos);
                    append(output, infos);
                    try {
                        Thread.sleep(period.toMillis());
                    } catch (InterruptedException ex) {
                        break;
                    }
                }
                return infos;
            }
        };
    }

    private static List<SmartBatteryInfo> read(List<Path> paths) throws IOException {
        List<SmartBatteryInfo> infos = new ArrayList<>();
        for (Path path : paths) {
            try (BatteryInfoReader reader = new BatteryInfoReader(path)) {
                SmartBatteryInfo info = reader.readBatteryInfo();
                if (info != null) {
                    infos.add(info);
                }
            }
        }
        return infos;
    }

    private static void append(Path output, List<SmartBatteryInfo> infos) throws IOException {
        List<String> lines = new ArrayList<>();
        if (!Files.exists(output)) {
            lines.add(CSV_HEADER);
        }
        for (SmartBatteryInfo info : infos) {
            lines.add(String.join(";", info.getReadTime().toString(), info.getBatteryInfoPath().toString(),
                    String.valueOf(info.getStatus()), String.valueOf(info.getCapacity()),
                    String.valueOf(info.getCharge()), String.valueOf(info.getVoltage()),
                    String.valueOf(info.getCurrent()), String.valueOf(info.getTemperature()),
                    String.valueOf(info.getCycleCount())));
        }
        Files.write(output, lines, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
}
