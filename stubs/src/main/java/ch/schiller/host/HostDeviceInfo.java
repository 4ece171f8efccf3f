// Host stand-in: the device information service; the serial number comes from the bootloader
// environment, the model and the allowed serial number groups from the settings.
package ch.schiller.host;

import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.services.embedded.IBootloaderEnvironment;
import ch.schiller.services.embedded.SerialNumberStorage;
import ch.schiller.services.spi.SerialNumber;

import java.util.List;

public final class HostDeviceInfo implements IDeviceInfo {

    private final IBootloaderEnvironment environment;

    public HostDeviceInfo(IBootloaderEnvironment environment) {
        this.environment = environment;
    }

    @Override
    public String getDeviceModel() {
        return HostSettings.deviceModel();
    }

    @Override
    public SerialNumber getSerialNumber() {
        return new SerialNumberStorage(environment).getSerialNumber();
    }

    @Override
    public List<Integer> getSerialNumberGroups() {
        return HostSettings.serialNumberGroups().stream().map(Integer::valueOf).toList();
    }
}
