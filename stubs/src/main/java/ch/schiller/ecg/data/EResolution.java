// Host stand-in: the scale of a stored measurement value.
package ch.schiller.ecg.data;

public enum EResolution {
    NONE,
    DECI,
    CENTI,
    MICRO
}
