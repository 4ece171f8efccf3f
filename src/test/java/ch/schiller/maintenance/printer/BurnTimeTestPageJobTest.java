package ch.schiller.maintenance.printer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.maintenance.Fx;
import ch.schiller.services.datamanager.PrinterDevice;
import ch.schiller.thermalprinter.ELineWidth;
import ch.schiller.thermalprinter.EPaperSpeed;
import ch.schiller.thermalprinter.PrintGeometry;
import ch.schiller.thermalprinter.ThermalPrinterAPI;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BurnTimeTestPageJobTest {

    @TempDir
    Path printer;

    @Test
    void printsOnePageOfTheGeometrysSizeWithCurveAndText() throws Exception {
        System.setProperty("maintenance.printer", printer.toString());
        Fx.start();
        BurnTimeTestPageJob job = new BurnTimeTestPageJob(EPaperSpeed._12_5_MM, ELineWidth.NORMAL);
        PrinterDevice.addPrintJob(job);
        job.get(30, TimeUnit.SECONDS);
        BurnTimePageTest.awaitLogLines(1);

        List<Path> pages;
        try (Stream<Path> files = Files.list(printer)) {
            pages = files.filter(p -> p.toString().endsWith(".png")).toList();
        }
        assertEquals(1, pages.size());
        BufferedImage page = ImageIO.read(pages.get(0).toFile());
        PrintGeometry geometry = new ThermalPrinterAPI().getPrintGeometry();
        assertEquals(geometry.getCombWidth(), page.getWidth());
        assertEquals((int) (geometry.getFirstPageWidth() * geometry.getPrintFrequency() / 12.5), page.getHeight());
        // the curve runs through the middle of the strip beyond the text block, the text lies near its start
        assertTrue(blackDots(page, 0, page.getWidth(), page.getHeight() / 2, page.getHeight() / 2 + 50) > 0, "curve");
        assertTrue(blackDots(page, 0, page.getWidth(), 0, page.getHeight() / 4) > 0, "text");
    }

    private static int blackDots(BufferedImage image, int x0, int x1, int y0, int y1) {
        int count = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                count += (image.getRGB(x, y) & 0xffffff) == 0 ? 1 : 0;
            }
        }
        return count;
    }
}
