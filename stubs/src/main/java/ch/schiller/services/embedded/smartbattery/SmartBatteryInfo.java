// Host stand-in: one reading of a smart battery, the values of a Linux power_supply folder
// (micro units as the kernel gives them; temperature in tenths of a degree).
package ch.schiller.services.embedded.smartbattery;

import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Map;

public final class SmartBatteryInfo {

    private final Path batteryInfoPath;
    private final LocalDateTime readTime;
    private final Map<String, String> values;

    public SmartBatteryInfo(Path batteryInfoPath, LocalDateTime readTime, Map<String, String> values) {
        this.batteryInfoPath = batteryInfoPath;
        this.readTime = readTime;
        this.values = Map.copyOf(values);
    }

    public Path getBatteryInfoPath() {
        return batteryInfoPath;
    }

    public LocalDateTime getReadTime() {
        return readTime;
    }

    public String getTechnology() {
        return values.get("technology");
    }

    public String getSerialNumber() {
        return values.get("serial_number");
    }

    public String getStatus() {
        return values.get("status");
    }

    public String getHealth() {
        return values.get("health");
    }

    public int getCapacity() {
        return (int) number("capacity");
    }

    public int getCycleCount() {
        return (int) number("cycle_count");
    }

    public int getTemperature() {
        return (int) number("temp");
    }

    public long getCharge() {
        return number("charge_now");
    }

    public long getChargeMax() {
        return number("charge_full");
    }

    public long getChargeMaxDesign() {
        return number("charge_full_design");
    }

    public long getEnergy() {
        return number("energy_now");
    }

    public long getEnergyMax() {
        return number("energy_full");
    }

    public long getEnergyMaxDesign() {
        return number("energy_full_design");
    }

    public long getVoltage() {
        return number("voltage_now");
    }

    public long getVoltageMaxDesign() {
        return number("voltage_max_design");
    }

    public long getCurrent() {
        return number("current_now");
    }

    public Duration getChargeDuration() {
        return Duration.ofSeconds(number("time_to_full_now"));
    }

    public Duration getRemainingDuration() {
        return Duration.ofSeconds(number("time_to_empty_now"));
    }

    /** A value the folder does not have counts as 0. */
    private long number(String name) {
        String value = values.get(name);
        return value == null || value.isBlank() ? 0 : Long.parseLong(value.trim());
    }
}
