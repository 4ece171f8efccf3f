// Host stand-in: the thermal printer driver. The printer is a folder (HostSettings.printerOutput()):
// printed bitmaps become PNG files, calibration and burn times are files there.
package ch.schiller.thermalprinter;

import ch.schiller.host.HostSettings;
import ch.schiller.thermalprinter.bitmap.PrinterBitmap;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class ThermalPrinterAPI {

    private static final String BURN_TIMES = "burntimes.properties";
    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS");

    /** 104 mm paper at 8 dots/mm, 200 lines/s (8 lines/mm at 25 mm/s), A4 pages. */
    private final PrintGeometry geometry = new PrintGeometry(832, 8.0, 200.0, 297, 297);
    private final AtomicInteger printed = new AtomicInteger();

    public PrintGeometry getPrintGeometry() {
        return geometry;
    }

    /**
     * Writes each bitmap as one PNG file; the name carries the paper speed and whether it ends a
     * page (the printer then feeds to the next page mark).
     */
    public void printBitmaps(int speedIn10thMmPerSecond, boolean feedToPageMark, PrinterBitmap[] bitmaps) {
        Path folder = outputFolder();
        for (PrinterBitmap bitmap : bitmaps) {
            Path file = folder.resolve(String.format("print-%s-%04d-%dmm10s%s.png", LocalDateTime.now().format(FILE_TIME),
                    printed.incrementAndGet(), speedIn10thMmPerSecond, feedToPageMark ? "-page" : ""));
            try {
                if (!ImageIO.write(bitmap.toBufferedImage(), "png", file.toFile())) {
                    throw new ThermalPrinterException("No PNG writer for " + file);
                }
            } catch (IOException e) {
                throw new ThermalPrinterException("Cannot print to " + file + ": " + e.getMessage(), e);
            }
        }
    }

    /** Calibration: the printer must be able to write its output; the time is kept in a file. */
    public void calibrate() {
        try {
            Files.writeString(outputFolder().resolve("calibration.txt"), "calibrated " + LocalDateTime.now() + "\n");
        } catch (IOException e) {
            throw new ThermalPrinterException(e.toString(), e);
        }
    }

    public BurnTimeConfig getBurnTimeConfig() {
        Properties values = new Properties();
        Path file = outputFolder().resolve(BURN_TIMES);
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                values.load(reader);
            } catch (IOException e) {
                throw new ThermalPrinterException("Cannot read burn times: " + e, e);
            }
        }
        return new BurnTimeConfig(value(values, "5mm", 60), value(values, "10mm", 70), value(values, "12.5mm", 75),
                value(values, "25mm", 90), value(values, "50mm", 120));
    }

    public void setBurnTimeConfig(BurnTimeConfig config) {
        Properties values = new Properties();
        values.setProperty("5mm", Integer.toString(config.getBurnTime5mm()));
        values.setProperty("10mm", Integer.toString(config.getBurnTime10mm()));
        values.setProperty("12.5mm", Integer.toString(config.getBurnTime12_5mm()));
        values.setProperty("25mm", Integer.toString(config.getBurnTime25mm()));
        values.setProperty("50mm", Integer.toString(config.getBurnTime50mm()));
        try (Writer writer = Files.newBufferedWriter(outputFolder().resolve(BURN_TIMES))) {
            values.store(writer, "burn times per paper speed");
        } catch (IOException e) {
            throw new ThermalPrinterException("Cannot store burn times: " + e, e);
        }
    }

    private static int value(Properties values, String key, int defaultValue) {
        return Integer.parseInt(values.getProperty(key, Integer.toString(defaultValue)));
    }

    private static Path outputFolder() {
        Path folder = HostSettings.printerOutput();
        try {
            return Files.createDirectories(folder);
        } catch (IOException e) {
            throw new ThermalPrinterException("Printer output not writable: " + folder, e);
        }
    }
}
