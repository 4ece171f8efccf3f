// Host stand-in: exports the CTS results as a CSV file, one line per measurement.
package ch.schiller.recording.iectest.cts.export;

import ch.schiller.recording.iectest.common.AbstractNormTestExportService;
import ch.schiller.recording.iectest.common.NormTestMeasurement;
import ch.schiller.recording.iectest.common.NormTestMeasurementSet;
import ch.schiller.recording.iectest.cts.CTSRecordingResult;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

public final class CTSTestCSVExportService extends AbstractNormTestExportService {

    public CTSTestCSVExportService() {
        super("CTS");
    }

    @Override
    protected Path write(final Path folder, final String baseName, final List<CTSRecordingResult> results) throws IOException {
        final Path file = folder.resolve(baseName + ".csv");
        try (Writer out = Files.newBufferedWriter(file)) {
            out.write("dataset;type;signal;reference;measured;tolerance;valid\n");
            for (CTSRecordingResult result : results) {
                for (NormTestMeasurementSet set : result.getAllMeasurementSets()) {
                    for (NormTestMeasurement m : set.getMeasurements()) {
                        out.write(String.format(Locale.ROOT, "%s;%s;%s;%.0f;%.0f;%.0f;%s%n", result.getName(), set.getMeasurementType(),
                                m.getSignal(), m.getReferenceValue(), m.getEtmValue(), m.getTolerance(), m.isResultValid()));
                    }
                }
            }
        }
        return file;
    }
}
