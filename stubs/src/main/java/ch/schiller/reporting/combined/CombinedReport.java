// Host stand-in: a report made of the pages of several formats, one after the other.
package ch.schiller.reporting.combined;

import ch.schiller.reporting.IGraphicsContext;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.reporting.ReportConfig;

import java.io.IOException;
import java.util.List;

public final class CombinedReport implements IReportFormat {

    private final String name;
    private final List<IReportFormat> formats;

    public CombinedReport(String name, List<IReportFormat> formats) {
        this.name = name;
        this.formats = List.copyOf(formats);
    }

    @Override
    public int getPageCount(IReportDataModel model) {
        return formats.stream().mapToInt(format -> format.getPageCount(model)).sum();
    }

    @Override
    public void drawPage(int pageIndex, IGraphicsContext content, IReportDataModel model, ReportConfig config)
            throws IOException {
        int page = pageIndex;
        for (IReportFormat format : formats) {
            if (page < format.getPageCount(model)) {
                format.drawPage(page, content, model, config);
                return;
            }
            page -= format.getPageCount(model);
        }
        throw new IndexOutOfBoundsException(name + " has no page " + pageIndex);
    }
}
