// Host stand-in: exports the CTS results as a PDF report; the CSE report is the same with its own
// prefix.
package ch.schiller.recording.iectest.cts.export;

import ch.schiller.recording.iectest.common.AbstractNormTestExportService;
import ch.schiller.recording.iectest.common.NormTestReport;
import ch.schiller.recording.iectest.cts.CTSRecordingResult;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class CTSTestReportService extends AbstractNormTestExportService {

    public CTSTestReportService() {
        this("CTS");
    }

    /** The prefix starts the file name and the report's title. */
    protected CTSTestReportService(final String prefix) {
        super(prefix);
    }

    @Override
    protected Path write(final Path folder, final String baseName, final List<CTSRecordingResult> results) throws IOException {
        final Path file = folder.resolve(baseName + ".pdf");
        try (OutputStream out = Files.newOutputStream(file)) {
            NormTestReport.write(out, prefix + " norm test " + baseName, results);
        }
        return file;
    }
}
