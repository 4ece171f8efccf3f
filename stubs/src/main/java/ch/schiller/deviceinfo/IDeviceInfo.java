// Host stand-in: the host's device information service (model, serial number and the serial
// number groups the device may carry).
package ch.schiller.deviceinfo;

import ch.schiller.services.spi.SerialNumber;

import java.util.List;

import javax.annotation.CheckForNull;

public interface IDeviceInfo {

    String getDeviceModel();

    /** The current serial number, or null when none is stored. */
    @CheckForNull
    SerialNumber getSerialNumber();

    List<Integer> getSerialNumberGroups();
}
