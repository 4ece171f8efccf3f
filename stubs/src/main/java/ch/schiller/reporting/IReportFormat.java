// Host stand-in: a report layout that draws its pages onto graphics contexts.
package ch.schiller.reporting;

import java.io.IOException;

public interface IReportFormat {

    int getPageCount(IReportDataModel model);

    /** Draws page pageIndex (from 0) of this format. */
    void drawPage(int pageIndex, IGraphicsContext content, IReportDataModel model, ReportConfig config) throws IOException;
}
