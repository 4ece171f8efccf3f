// Host stand-in: the SEMA3 export. The maker's SEMA3 format is not known here: the file is a plain
// text file of the measurements and recorded samples, and it says so in its first line.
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

public final class CTSTestSEMA3ExportService extends AbstractNormTestExportService {

    public CTSTestSEMA3ExportService() {
        super("CTS_SEMA3");
    }

    @Override
    protected Path write(final Path folder, final String baseName, final List<CTSRecordingResult> results) throws IOException {
        return writeSema3(folder.resolve(baseName + ".sema3.txt"), results);
    }

    public static Path writeSema3(final Path file, final List<CTSRecordingResult> results) throws IOException {
        try (Writer out = Files.newBufferedWriter(file)) {
            out.write("# Plain text stand-in of a SEMA3 export, NOT the original SEMA3 file format\n");
            for (CTSRecordingResult result : results) {
                out.write("[" + result.getName() + "] " + (result.isResultValid() ? "OK" : "FAILED") + "\n");
                for (NormTestMeasurementSet set : result.getAllMeasurementSets()) {
                    for (NormTestMeasurement m : set.getMeasurements()) {
                        out.write(set.getMeasurementType() + " " + m + "\n");
                    }
                }
                CTSTestMECGExportService.writeSamples(out, result.getRawWaveData());
            }
        }
        return file;
    }
}
