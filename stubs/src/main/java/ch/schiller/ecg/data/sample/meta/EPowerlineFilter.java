// Host stand-in: the powerline (mains) filter setting of a signal.
package ch.schiller.ecg.data.sample.meta;

public enum EPowerlineFilter {
    OFF,
    _50HZ_NOTCH
}
