// Host stand-in: the battery charger is a device; this stand-in logs the state it is switched to.
package ch.schiller.host;

import ch.schiller.services.spi.battery.IBatteryChargerService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HostBatteryChargerService implements IBatteryChargerService {

    private static final Logger LOG = LoggerFactory.getLogger(HostBatteryChargerService.class);

    @Override
    public void enableCharge(boolean enable) {
        LOG.info("Battery charger {}", enable ? "enabled" : "disabled");
    }
}
