// Host stand-in: the ECG amplifier factory; its device reads the ECG simulator's stream
// (HostSettings.simulatorHost() : simulatorPort() + 1) and hands 40 ms chunks to the listener.
package ch.schiller.host;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spi.device.EAmplifierType;
import ch.schiller.ecg.dataprocessor.spi.device.IRhythmEcgDevice;
import ch.schiller.ecg.dataprocessor.spi.device.IRhythmEcgDeviceFactory;
import ch.schiller.services.datamanager.ISampleListener;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SimulatorEcgDeviceFactory implements IRhythmEcgDeviceFactory {

    @Override
    public IRhythmEcgDevice createRhythmEcgDevice() {
        return new SimulatorEcgDevice(HostSettings.simulatorHost(), HostSettings.simulatorPort() + 1);
    }

    private static final class SimulatorEcgDevice implements IRhythmEcgDevice {

        private static final Logger LOG = LoggerFactory.getLogger(SimulatorEcgDevice.class);
        private static final int CHUNK_SAMPLES = 40;
        private static final int CONNECT_TIMEOUT_MS = 2000;

        private final String host;
        private final int port;
        private volatile Socket socket;

        SimulatorEcgDevice(final String host, final int port) {
            this.host = host;
            this.port = port;
        }

        @Override
        public void start(final ELeadConfiguration leadConfiguration, final ISampleListener listener) throws IOException {
            final Socket connection = new Socket();
            try {
                connection.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            } catch (IOException ex) {
                connection.close();
                throw new IOException("ECG simulator not reachable at " + host + ":" + port + ": " + ex.getMessage(), ex);
            }
            socket = connection;
            final SignalMetaData2D meta = new SignalMetaData2D(SignalBandwidthFactory.UNDEFINED, EPowerlineFilter.OFF,
                    Resolution.ONE_MICRO, SamplingFrequency._1000HZ, ELeadConfiguration.Standard12.getSignals(ELeadOrder.STANDARD));
            final Thread reader = new Thread(() -> read(connection, meta, listener), "SimulatorEcgDevice");
            reader.setDaemon(true);
            reader.start();
        }

        private void read(final Socket connection, final SignalMetaData2D meta, final ISampleListener listener) {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()))) {
                while (true) {
                    final MutableSampleArray2D chunk = new MutableSampleArray2D(meta, CHUNK_SAMPLES);
                    int pulses = 0;
                    for (int i = 0; i < CHUNK_SAMPLES; i++) {
                        pulses += in.readByte();
                        for (int lead = 0; lead < EcgSimulator.LEADS; lead++) {
                            chunk.set(lead, i, in.readInt());
                        }
                    }
                    listener.onSamples(ImmutableSampleList2D.createWithoutClone(chunk), pulses);
                }
            } catch (IOException ex) {
                if (!connection.isClosed()) {
                    LOG.warn("ECG simulator stream ended: {}", ex.toString());
                }
            }
        }

        @Override
        public void stop() {
            final Socket connection = socket;
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException ex) {
                    LOG.debug("Closing the stream failed", ex);
                }
            }
        }

        @Override
        public EAmplifierType getAmplifierType() {
            return EAmplifierType.SIMULATOR;
        }
    }
}
