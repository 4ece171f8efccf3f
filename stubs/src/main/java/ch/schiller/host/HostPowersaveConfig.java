// Host stand-in: the device's power-save configuration; this machine has none to switch, so it
// only logs the change.
package ch.schiller.host;

import ch.schiller.services.power.IPowersaveConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HostPowersaveConfig implements IPowersaveConfig {

    private static final Logger LOG = LoggerFactory.getLogger(HostPowersaveConfig.class);

    @Override
    public void enable() {
        LOG.info("Power saving enabled");
    }

    @Override
    public void disable() {
        LOG.info("Power saving disabled");
    }
}
