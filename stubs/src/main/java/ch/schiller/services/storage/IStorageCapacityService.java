// Host stand-in: the host's recording store capacity service.
package ch.schiller.services.storage;

import javafx.beans.property.ReadOnlyObjectProperty;

public interface IStorageCapacityService {

    ReadOnlyObjectProperty<EStorageCapacityState> capacityStateProperty();
}
