// Host stand-in: the battery charger is a device; this stand-in keeps and logs the state it is
// switched to.
package ch.schiller.host;

import ch.schiller.services.spi.battery.IBatteryChargerService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HostBatteryChargerService implements IBatteryChargerService {

    private static final Logger LOG = LoggerFactory.getLogger(HostBatteryChargerService.class);

    private volatile boolean chargeEnabled = true;

    @Override
    public void enableCharge(boolean enable) {
        chargeEnabled = enable;
        LOG.info("Battery charger {}", enable ? "enabled" : "disabled");
    }
}
