// Host stand-in: the common run of the norm auto tests: each dataset is played on the ECG
// simulator at the host, recorded for its length, measured and compared with its reference beat.
package ch.schiller.recording.iectest.common;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.cts.ECTSNoise;
import ch.schiller.ecg.data.sample.cts.NormBeat;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.host.HostSettings;
import ch.schiller.recording.iectest.cts.CTSRecordingResult;
import ch.schiller.recording.iectest.cts.acquire.CTSTestRecordingService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractNormAutoTestService<D extends Enum<D> & NormBeat.Dataset> extends Service<List<CTSRecordingResult>> {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractNormAutoTestService.class);
    private static final int CONNECT_TIMEOUT_MS = 3000;
    /** Time for the simulator's new signal to reach the storage listeners. */
    private static final long SETTLE_MS = 1000;

    private final StringProperty host = new SimpleStringProperty(this, "host");
    private final ObjectProperty<EPowerlineFilter> powerlineFilter = new SimpleObjectProperty<>(this, "powerlineFilter", EPowerlineFilter.OFF);
    /** The datasets of the next run, in order. */
    protected final ObservableList<D> normData = FXCollections.observableArrayList();

    public StringProperty hostProperty() {
        return host;
    }

    public ObjectProperty<EPowerlineFilter> powerlineFilterProperty() {
        return powerlineFilter;
    }

    @Override
    protected Task<List<CTSRecordingResult>> createTask() {
        final String simulatorHost = host.get() == null ? "" : host.get().trim();
        final EPowerlineFilter filter = powerlineFilter.get();
        final List<D> data = new ArrayList<>(normData);
        return new Task<>() {
            @Override
            protected List<CTSRecordingResult> call() throws Exception {
                if (simulatorHost.isEmpty()) {
                    throw new IOException("No simulator host");
                }
                final List<CTSRecordingResult> results = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    final D dataset = data.get(i);
                    final int done = i;
                    updateMessage("Playing " + dataset.name() + " (" + (i + 1) + "/" + data.size() + ")");
                    updateProgress(i, data.size());
                    play(simulatorHost, dataset.name());
                    Thread.sleep(SETTLE_MS);
                    updateMessage("Recording " + dataset.name() + " (" + (i + 1) + "/" + data.size() + ")");
                    final int sampleCount = dataset.loadData1kHz(ECTSNoise.NoNoise).getSampleCount();
                    final IImmutableSampleList2D samples = CTSTestRecordingService.record(sampleCount, this::isCancelled,
                            (recorded, total) -> updateProgress(done + (double) recorded / total, data.size()));
                    updateMessage("Measuring " + dataset.name());
                    final CTSRecordingResult result = CTSRecordingResult.evaluate(dataset.name(), dataset.getBeat(), samples, filter);
                    LOG.info("Norm test {}", result);
                    results.add(result);
                }
                updateProgress(data.size(), data.size());
                return results;
            }
        };
    }

    /**
     * Sends {@code PLAY <dataset>} to the simulator's control port.
     */
    static void play(final String host, final String dataset) throws IOException {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, HostSettings.simulatorPort()), CONNECT_TIMEOUT_MS);
            socket.setSoTimeout(CONNECT_TIMEOUT_MS);
            final PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.US_ASCII);
            final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
            out.println("PLAY " + dataset);
            final String answer = in.readLine();
            if (!"OK".equals(answer)) {
                throw new IOException("Simulator at " + host + " did not play " + dataset + ": " + answer);
            }
        }
    }
}
