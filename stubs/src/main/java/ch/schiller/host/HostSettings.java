// Host stand-in: the device application's settings, read from system properties with defaults
// below one folder (maintenance.home). The README lists them.
package ch.schiller.host;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

public final class HostSettings {

    private HostSettings() {
    }

    public static Path home() {
        return Path.of(System.getProperty("maintenance.home", "target/device")).toAbsolutePath();
    }

    private static Path path(String key, String defaultBelowHome) {
        String value = System.getProperty(key);
        return value != null ? Path.of(value) : home().resolve(defaultBelowHome);
    }

    public static Path usbMountBase() {
        return path("maintenance.usb", "usb");
    }

    public static Path logFolder() {
        return path("maintenance.log", "log");
    }

    /** Linux power_supply-style folders, one per battery (comma separated). */
    public static List<Path> batteryFolders() {
        String value = System.getProperty("maintenance.batteries");
        if (value == null) {
            return List.of(home().resolve("battery/BAT0"), home().resolve("battery/BAT1"));
        }
        return Arrays.stream(value.split(",")).map(String::trim).map(Path::of).toList();
    }

    /** Where logs of the storage device go (battery.log). */
    public static Path storageDevice() {
        return path("maintenance.storage", "storage");
    }

    public static Path bootloaderEnvironment() {
        return path("maintenance.bootloaderEnv", "bootloader.env");
    }

    public static Path printerOutput() {
        return path("maintenance.printer", "printer");
    }

    public static Path recordingStore() {
        return path("maintenance.recordings", "recordings");
    }

    /** Free bytes below which the recording store reports Full. */
    public static long recordingStoreMinFree() {
        return Long.getLong("maintenance.recordings.minFree", 10L * 1024 * 1024);
    }

    public static String comPort1() {
        return System.getProperty("maintenance.com1", "/dev/ttyS1");
    }

    public static String comPort2() {
        return System.getProperty("maintenance.com2", "/dev/ttyS2");
    }

    public static String simulatorHost() {
        return System.getProperty("maintenance.simulator.host", "localhost");
    }

    /** Control port of the ECG simulator; the stream port is the next one. */
    public static int simulatorPort() {
        return Integer.getInteger("maintenance.simulator.port", 7080);
    }

    public static List<String> serialNumberGroups() {
        return Arrays.stream(System.getProperty("maintenance.serialGroups", "1234,4711").split(","))
                .map(String::trim).toList();
    }

    public static String deviceModel() {
        return System.getProperty("maintenance.model", "ECG-DEVICE");
    }

    public static boolean wlanEnabled() {
        return Boolean.getBoolean("maintenance.wlanEnabled");
    }

    public static Path wifiDebugLog() {
        return path("maintenance.wifiDebugLog", "log/wpa_supplicant.log");
    }

    /** Port of the end-test server stand-in (EndTestServer). */
    public static int endTestServerPort() {
        return Integer.getInteger("maintenance.endtest.port", 33511);
    }

    /** Where the end-test server stand-in stores what it receives. */
    public static Path endTestFolder() {
        return path("maintenance.endtest.folder", "endtest");
    }
}
