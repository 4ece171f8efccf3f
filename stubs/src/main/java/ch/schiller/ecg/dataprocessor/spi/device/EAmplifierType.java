// Host stand-in: the kind of ECG amplifier delivering the signal.
package ch.schiller.ecg.dataprocessor.spi.device;

public enum EAmplifierType {
    /** The amplifier stand-in fed by the ECG simulator's stream. */
    SIMULATOR
}
