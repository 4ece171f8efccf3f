// Host stand-in: prints a report, one bitmap per page at 25 mm/s, each page ending at a page mark.
package ch.schiller.thermalprinter.jobs;

import ch.schiller.reporting.IReportDataModel;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.reporting.ReportConfig;
import ch.schiller.thermalprinter.EPaperSpeed;
import ch.schiller.thermalprinter.PrintGeometry;
import ch.schiller.thermalprinter.PrintJob;
import ch.schiller.thermalprinter.ThermalPrinterAPI;
import ch.schiller.thermalprinter.ThermalPrinterException;
import ch.schiller.thermalprinter.bitmap.BitmapUtils;
import ch.schiller.thermalprinter.bitmap.PrinterBitmap;
import ch.schiller.thermalprinter.bitmap.PrinterGraphicsContext;

import java.awt.image.BufferedImage;
import java.io.IOException;

public final class ReportPrintJob extends PrintJob {

    private static final EPaperSpeed SPEED = EPaperSpeed._25_MM;

    private final IReportFormat format;
    private final IReportDataModel model;
    private final ReportConfig config;

    public ReportPrintJob(IReportFormat format, IReportDataModel model, ReportConfig config) {
        this.format = format;
        this.model = model;
        this.config = config;
    }

    @Override
    protected void print(ThermalPrinterAPI thermalPrinter) {
        PrintGeometry geometry = thermalPrinter.getPrintGeometry();
        PrinterBitmap[] pages = new PrinterBitmap[format.getPageCount(model)];
        for (int page = 0; page < pages.length; page++) {
            int length = page == 0 ? geometry.getFirstPageWidth() : geometry.getPageWidth();
            BufferedImage bitmap = BitmapUtils.createBitmap(geometry.getCombWidth(),
                    (int) (length * geometry.getPrintFrequency() / SPEED.getSpeedInMmPerSecond()));
            try (PrinterGraphicsContext content = new PrinterGraphicsContext(bitmap, geometry, SPEED, 0.0f, 0.0f)) {
                format.drawPage(page, content, model, config);
            } catch (IOException e) {
                throw new ThermalPrinterException("Error while drawing report", e);
            }
            pages[page] = PrinterBitmap.wrap(bitmap);
        }
        thermalPrinter.printBitmaps(SPEED.getSpeedIn10thMmPerSecond(), true, pages);
    }
}
