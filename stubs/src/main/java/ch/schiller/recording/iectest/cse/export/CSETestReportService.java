// Host stand-in: exports the CSE results as a PDF report (the CTS report with the prefix CSE).
package ch.schiller.recording.iectest.cse.export;

import ch.schiller.recording.iectest.cts.export.CTSTestReportService;

public final class CSETestReportService extends CTSTestReportService {

    public CSETestReportService() {
        super("CSE");
    }
}
