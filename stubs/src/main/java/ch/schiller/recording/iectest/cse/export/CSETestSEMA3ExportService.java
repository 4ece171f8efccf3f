// Host stand-in: the SEMA3 export of the CSE results (same plain text file as the CTS one).
package ch.schiller.recording.iectest.cse.export;

import ch.schiller.recording.iectest.common.AbstractNormTestExportService;
import ch.schiller.recording.iectest.cts.CTSRecordingResult;
import ch.schiller.recording.iectest.cts.export.CTSTestSEMA3ExportService;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

public final class CSETestSEMA3ExportService extends AbstractNormTestExportService {

    public CSETestSEMA3ExportService() {
        super("CSE_SEMA3");
    }

    @Override
    protected Path write(final Path folder, final String baseName, final List<CTSRecordingResult> results) throws IOException {
        return CTSTestSEMA3ExportService.writeSema3(folder.resolve(baseName + ".sema3.txt"), results);
    }
}
