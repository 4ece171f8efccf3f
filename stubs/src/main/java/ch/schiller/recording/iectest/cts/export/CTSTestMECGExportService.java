// Host stand-in: exports each CTS result's recorded samples as a plain text file (one line per
// sample, 12 leads in microvolts, 1 kHz).
package ch.schiller.recording.iectest.cts.export;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.recording.iectest.common.AbstractNormTestExportService;
import ch.schiller.recording.iectest.cts.CTSRecordingResult;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

public final class CTSTestMECGExportService extends AbstractNormTestExportService {

    public CTSTestMECGExportService() {
        super("CTS_MECG");
    }

    /** Writes a folder with one {@code <dataset>.mecg} file per result. */
    @Override
    protected Path write(final Path folder, final String baseName, final List<CTSRecordingResult> results) throws IOException {
        final Path target = Files.createDirectories(folder.resolve(baseName));
        for (CTSRecordingResult result : results) {
            try (Writer out = Files.newBufferedWriter(target.resolve(result.getName() + ".mecg"))) {
                out.write("# dataset " + result.getName() + "\n");
                writeSamples(out, result.getRawWaveData());
            }
        }
        return target;
    }

    /**
     * Writes the frequency, the lead names and then one line per sample with the value of each
     * lead (microvolts), separated by blanks.
     */
    static void writeSamples(final Writer out, final ISampleList2D samples) throws IOException {
        out.write("# frequency " + samples.getMetaData().getSamplingFrequency().getHz() + "\n");
        out.write("# leads " + samples.getMetaData().getSignals().stream().map(ISignal::toString).collect(Collectors.joining(" ")) + "\n");
        final StringBuilder line = new StringBuilder();
        for (int i = 0; i < samples.getSampleCount(); i++) {
            line.setLength(0);
            for (int channel = 0; channel < samples.getChannelCount(); channel++) {
                line.append(channel == 0 ? "" : " ").append(samples.get(channel, i));
            }
            out.write(line.append('\n').toString());
        }
    }
}
