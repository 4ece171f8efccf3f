// Host stand-in: creates the ECG amplifier; the host registers one in ServiceLookup.
package ch.schiller.ecg.dataprocessor.spi.device;

public interface IRhythmEcgDeviceFactory {

    IRhythmEcgDevice createRhythmEcgDevice();
}
