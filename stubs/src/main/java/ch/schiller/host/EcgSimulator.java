// Host stand-in: the ECG simulator switched on beside the device. A TCP server on localhost:
// control port (line "PLAY <dataset>" answered by "OK" or "ERROR <text>") and stream port
// (control port + 1) sending the current dataset's 12 leads at 1 kHz in real time, looped.
package ch.schiller.host;

import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.cts.ECTSNoise;
import ch.schiller.ecg.data.sample.cts.ECTSNormData;
import ch.schiller.recording.iectest.cse.ECSEDataset;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stream format, one frame per sample: a marker byte (1 when a pacemaker pulse starts on this
 * sample, else 0), then the 12 leads (Standard12, STANDARD order) as ints in microvolts.
 */
public final class EcgSimulator implements AutoCloseable {

    public static final int LEADS = 12;

    private static final Logger LOG = LoggerFactory.getLogger(EcgSimulator.class);
    private static final int CHUNK_MS = 40;
    /** Height of the pacemaker spike added to every lead, microvolts, and its width in samples. */
    private static final int SPIKE_UV = 3000;
    private static final int SPIKE_SAMPLES = 2;

    private final ServerSocket controlServer;
    private final ServerSocket streamServer;
    private final int pacemakerPerMinute;
    private final double gain;
    private final long startNanos = System.nanoTime();
    private volatile Play play;

    /** The dataset playing and the sample (ms since the simulator's start) at which it began. */
    private record Play(ISampleList2D data, long startSample) {
    }

    private EcgSimulator(final int controlPort, final int pacemakerPerMinute, final double gain) throws IOException {
        this.pacemakerPerMinute = pacemakerPerMinute;
        this.gain = gain;
        final InetAddress loopback = InetAddress.getLoopbackAddress();
        this.controlServer = new ServerSocket(controlPort, 50, loopback);
        try {
            this.streamServer = new ServerSocket(controlPort + 1, 50, loopback);
        } catch (IOException ex) {
            controlServer.close();
            throw ex;
        }
    }

    public static EcgSimulator start(final int controlPort, final String dataset, final int pacemakerPerMinute, final double gain) throws IOException {
        final EcgSimulator simulator = new EcgSimulator(controlPort, pacemakerPerMinute, gain);
        try {
            simulator.play(dataset);
        } catch (IllegalArgumentException ex) {
            simulator.close();
            throw new IOException(ex.getMessage(), ex);
        }
        simulator.startThread(simulator::acceptControl, "EcgSimulator-control");
        simulator.startThread(simulator::acceptStream, "EcgSimulator-stream");
        LOG.info("ECG simulator on localhost:{} (stream {}), dataset {}, {} PM/min, gain {}",
                controlPort, controlPort + 1, dataset, pacemakerPerMinute, gain);
        return simulator;
    }

    public static void main(final String... args) throws Exception {
        int port = HostSettings.simulatorPort();
        String dataset = ECTSNormData.CAL20160.name();
        int pm = 0;
        double gain = 1.0;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--dataset" -> dataset = args[i + 1];
                case "--pm" -> pm = Integer.parseInt(args[i + 1]);
                case "--gain" -> gain = Double.parseDouble(args[i + 1]);
                default -> throw new IllegalArgumentException("Unknown option " + args[i]
                        + " (options: --port N --dataset NAME --pm N --gain X)");
            }
        }
        start(port, dataset, pm, gain);
        Thread.currentThread().join();
    }

    @Override
    public void close() {
        try {
            controlServer.close();
            streamServer.close();
        } catch (IOException ex) {
            LOG.warn("Closing the simulator failed", ex);
        }
    }

    /** Switches to a CTS or CSE dataset; IllegalArgumentException for an unknown name. */
    private void play(final String name) {
        ISampleList2D data;
        try {
            data = ECTSNormData.valueOf(name).loadData1kHz(ECTSNoise.NoNoise);
        } catch (IllegalArgumentException ex) {
            try {
                data = ECSEDataset.valueOf(name).loadData1kHz(ECTSNoise.NoNoise);
            } catch (IllegalArgumentException ex2) {
                throw new IllegalArgumentException("unknown dataset " + name);
            }
        }
        play = new Play(data, nowSample());
        LOG.info("Playing {}", name);
    }

    private long nowSample() {
        return (System.nanoTime() - startNanos) / 1_000_000L;
    }

    private void startThread(final Runnable runnable, final String name) {
        final Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptControl() {
        while (!controlServer.isClosed()) {
            try {
                final Socket socket = controlServer.accept();
                startThread(() -> serveControl(socket), "EcgSimulator-control-client");
            } catch (IOException ex) {
                LOG.debug("Control server ended: {}", ex.toString());
            }
        }
    }

    private void serveControl(final Socket socket) {
        try (socket;
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true)) {
            String line;
            while ((line = in.readLine()) != null) {
                final String[] parts = line.trim().split("\\s+", 2);
                if (parts.length == 2 && parts[0].equals("PLAY")) {
                    try {
                        play(parts[1].trim());
                        out.println("OK");
                    } catch (IllegalArgumentException ex) {
                        out.println("ERROR " + ex.getMessage());
                    }
                } else {
                    out.println("ERROR unknown command: " + line);
                }
            }
        } catch (IOException ex) {
            LOG.debug("Control connection ended: {}", ex.toString());
        }
    }

    private void acceptStream() {
        while (!streamServer.isClosed()) {
            try {
                final Socket socket = streamServer.accept();
                startThread(() -> serveStream(socket), "EcgSimulator-stream-client");
            } catch (IOException ex) {
                LOG.debug("Stream server ended: {}", ex.toString());
            }
        }
    }

    /** Sends, every 40 ms, the frames that have become due since the connection opened. */
    private void serveStream(final Socket socket) {
        final long pulsePeriod = pacemakerPerMinute > 0 ? 60_000L / pacemakerPerMinute : 0;
        long next = nowSample();
        try (socket; DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()))) {
            while (!streamServer.isClosed()) {
                final long now = nowSample();
                final Play current = play;
                final int length = current.data().getSampleCount();
                for (; next < now; next++) {
                    final int index = (int) Math.floorMod(next - current.startSample(), (long) length);
                    final long sinceSpike = pulsePeriod > 0 ? Math.floorMod(next, pulsePeriod) : -1;
                    out.writeByte(sinceSpike == 0 ? 1 : 0);
                    for (int lead = 0; lead < LEADS; lead++) {
                        int value = (int) Math.round(current.data().get(lead, index) * gain);
                        if (sinceSpike >= 0 && sinceSpike < SPIKE_SAMPLES) {
                            value += SPIKE_UV;
                        }
                        out.writeInt(value);
                    }
                }
                out.flush();
                Thread.sleep(CHUNK_MS);
            }
        } catch (IOException ex) {
            LOG.debug("Stream connection ended: {}", ex.toString());
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
