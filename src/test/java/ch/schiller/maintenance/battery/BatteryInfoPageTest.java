/*
 * Tests the battery page against two battery folders built in a temporary directory, where each
 * folder holds one value per file. The page is built on the FX thread. Its tabs and labels are
 * checked after onDisplay. Firing the logging action then writes rows to battery.log in the folder
 * named by the maintenance.storage property. That property and a HostStorageDevices registration
 * must be in place before logging starts.
 */
package ch.schiller.maintenance.battery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.host.HostStorageDevices;
import ch.schiller.maintenance.PageTestSupport;
import ch.schiller.maintenance.Fx;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javafx.scene.control.Label;
import javafx.scene.control.TabPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BatteryInfoPageTest {

    @TempDir
    Path dir;

    @AfterEach
    void tearDown() {
        // System properties are shared by the whole JVM, so the storage folder would otherwise
        // carry over into later tests.
        System.clearProperty("maintenance.storage");
    }

    /**
     * Both batteries get the same values and differ only in status. Each value is written with a
     * trailing newline, so the page has to cope with it.
     */
    private Path battery(String name, String status) throws Exception {
        Path folder = Files.createDirectories(dir.resolve(name));
        for (Map.Entry<String, String> value : Map.of("status", status, "capacity", "81", "charge_now", "2450000",
                "voltage_now", "12340000", "temp", "253", "time_to_full_now", "3600").entrySet()) {
            Files.writeString(folder.resolve(value.getKey()), value.getValue() + "\n");
        }
        return folder;
    }

    /**
     * Collects the text of every node with the label style class in one tab's content, in lookup
     * order; the cast expects each such node to be a Label.
     */
    private static List<String> texts(TabPane tabs, int tab) {
        return tabs.getTabs().get(tab).getContent().lookupAll(".label").stream().map(n -> ((Label) n).getText()).toList();
    }

    @Test
    void showsOneTabPerBatteryAndLogsCsv() throws Exception {
        Path storage = Files.createDirectories(dir.resolve("usb"));
        System.setProperty("maintenance.storage", storage.toString());
        ServiceLookup.add(new HostStorageDevices());
        BatteryInfoPage page = new BatteryInfoPage(battery("BAT0", "Discharging"), battery("BAT1", "Charging"));
        TabPane tabs = Fx.call(() -> (TabPane) page.getPage());
        Fx.run(() -> {
            page.onDisplay();
            assertEquals(List.of("BAT0", "BAT1"), tabs.getTabs().stream().map(t -> t.getText()).toList());
            List<String> bat0 = texts(tabs, 0);
            // The expected texts use the same format patterns, so the decimal and grouping
            // separators follow the default locale. For example, charge_now 2450000 must appear as
            // 2.45 Ah and temp 253 as 25.3 °C.
            assertTrue(bat0.containsAll(List.of("81 %", "Discharging", String.format("%1$,.2f Ah", 2.45),
                    String.format("%1$,.2f V", 12.34), String.format("%1$,.1f °C", 25.3), "-")), bat0.toString());
            assertTrue(texts(tabs, 1).contains("Charging"));
            PageTestSupport.action(page, "StartBatteryLogging").fire();
        });
        Path log = storage.resolve("battery.log");
        // Waits up to ten seconds for the log to hold three lines, because logging runs
        // asynchronously.
        Fx.await(() -> Files.exists(log) && Files.readAllLines(log).size() == 3, 10_000);
        Fx.run(page::stopBatteryStateLogging);
        // The second line of the log must carry BAT0's status, capacity and raw charge, separated
        // by semicolons.
        assertTrue(Files.readAllLines(log).get(1).contains("BAT0;Discharging;81;2450000"));
    }
}
