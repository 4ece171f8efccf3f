// Host stand-in: the ECG amplifier that delivers the rhythm signal.
package ch.schiller.ecg.dataprocessor.spi.device;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.services.datamanager.ISampleListener;

import java.io.IOException;

public interface IRhythmEcgDevice {

    /** Connects and starts delivering chunks to the listener; fails when the source cannot be reached. */
    void start(ELeadConfiguration leadConfiguration, ISampleListener listener) throws IOException;

    void stop();

    EAmplifierType getAmplifierType();
}
