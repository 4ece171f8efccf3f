// Host stand-in: the fill state of the recording store.
package ch.schiller.services.storage;

public enum EStorageCapacityState {
    Ok,
    Full
}
