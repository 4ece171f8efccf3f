// Host stand-in: the host's battery charger control.
package ch.schiller.services.spi.battery;

public interface IBatteryChargerService {

    void enableCharge(boolean enable);
}
