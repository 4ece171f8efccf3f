// Host stand-in: switches the device's power saving (screen dimming, standby) on and off.
package ch.schiller.services.power;

public interface IPowersaveConfig {

    void enable();

    void disable();
}
