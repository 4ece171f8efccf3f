// Host stand-in: keeps the device serial number in the bootloader environment; the original
// serial number is written once, on the first store.
package ch.schiller.services.embedded;

import ch.schiller.services.spi.SerialNumber;

import javax.annotation.CheckForNull;

public final class SerialNumberStorage {

    static final String KEY_SERIAL = "serial_number";
    static final String KEY_ORIGINAL = "serial_number_original";

    private final IBootloaderEnvironment environment;

    public SerialNumberStorage(IBootloaderEnvironment environment) {
        this.environment = environment;
    }

    @CheckForNull
    public SerialNumber getSerialNumber() {
        return read(KEY_SERIAL);
    }

    @CheckForNull
    public SerialNumber getOriginalSerialNumber() {
        return read(KEY_ORIGINAL);
    }

    public void setSerialNumber(SerialNumber serialNumber) {
        if (environment.getValue(KEY_ORIGINAL) == null) {
            environment.setValue(KEY_ORIGINAL, serialNumber.getAsString());
        }
        environment.setValue(KEY_SERIAL, serialNumber.getAsString());
    }

    private SerialNumber read(String key) {
        String value = environment.getValue(key);
        return value == null || value.isBlank() ? null : new SerialNumber(value.trim());
    }
}
