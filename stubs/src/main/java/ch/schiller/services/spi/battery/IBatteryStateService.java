// Host stand-in: the host's battery state (relative capacity in percent).
package ch.schiller.services.spi.battery;

import javafx.beans.property.ReadOnlyIntegerProperty;

public interface IBatteryStateService {

    ReadOnlyIntegerProperty capacityProperty();
}
