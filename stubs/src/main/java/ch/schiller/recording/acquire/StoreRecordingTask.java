// Host stand-in: stores a recording in the recording store, one file per recording: a text header
// (type, patient, visit, times, leads, sample counts, measurement and event counts), then the
// rhythm samples as binary ints.
package ch.schiller.recording.acquire;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.host.HostSettings;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.format.DateTimeFormatter;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StoreRecordingTask implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(StoreRecordingTask.class);

    private final RecordingData recordingData;

    public StoreRecordingTask(RecordingData recordingData) {
        this.recordingData = recordingData;
    }

    @Override
    public void run() {
        try {
            Path file = store(HostSettings.recordingStore());
            LOG.info("Stored recording {}", file);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    private Path store(Path folder) throws IOException {
        Recording recording = recordingData.getRecording();
        Visit visit = recording.getVisit();
        Patient patient = visit != null ? visit.getPatient() : null;
        IImmutableSampleList2D samples = recordingData.getRhythmSampleList();
        Path file = Files.createDirectories(folder).resolve(String.format("%s_%s.rec", recording.getRecordingType(),
                recording.getStartTime().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"))));
        StringBuilder header = new StringBuilder()
                .append("type=").append(recording.getRecordingType()).append('\n')
                .append("patient=").append(patient != null ? patient.getPatientId() + " " + patient.getLastname() + ", " + patient.getFirstname() : "").append('\n')
                .append("visit=").append(visit != null ? visit.getVisitId() : "").append('\n')
                .append("start=").append(recording.getStartTime()).append('\n')
                .append("end=").append(recording.getEndTime()).append('\n')
                .append("leadConfiguration=").append(recordingData.getLeadConfig()).append('\n')
                .append("signals=").append(samples.getMetaData().getSignals().stream().map(String::valueOf).collect(Collectors.joining(","))).append('\n')
                .append("samplingFrequency=").append(samples.getMetaData().getSamplingFrequency().getHz()).append('\n')
                .append("channels=").append(samples.getChannelCount()).append('\n')
                .append("samples=").append(samples.getSampleCount()).append('\n')
                .append("measurements=").append(recordingData.getMeasurementMap() != null ? recordingData.getMeasurementMap().size() : 0).append('\n')
                .append("events=").append(recordingData.getEventList() != null ? recordingData.getEventList().size() : 0).append('\n')
                .append("data=int32 big-endian, channels interleaved per sample\n\n");
        try (DataOutputStream output = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(file), 1 << 16))) {
            output.write(header.toString().getBytes(StandardCharsets.UTF_8));
            for (int i = 0; i < samples.getSampleCount(); i++) {
                for (int channel = 0; channel < samples.getChannelCount(); channel++) {
                    output.writeInt(samples.get(channel, i));
                }
            }
        }
        return file;
    }
}
