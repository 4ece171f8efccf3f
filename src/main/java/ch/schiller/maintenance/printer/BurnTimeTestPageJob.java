/*
 * Prints one test page: a streamed ECG curve and a block of text drawn onto a single bitmap at a
 * chosen paper speed and line width. print takes the printer's geometry, and createTestPage sizes
 * an empty bitmap from it, paints the curve and then the text onto the same image, and wraps it
 * for printBitmaps. Drawing failures surface as ThermalPrinterException.
 */
package ch.schiller.maintenance.printer;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.cts.ECTSNoise;
import ch.schiller.ecg.data.sample.cts.ECTSNormData;
import ch.schiller.reporting.IGraphicsContext;
import ch.schiller.reporting.helper.EReportAlign;
import ch.schiller.thermalprinter.ELineWidth;
import ch.schiller.thermalprinter.EPaperSpeed;
import ch.schiller.thermalprinter.PrintGeometry;
import ch.schiller.thermalprinter.PrintJob;
import ch.schiller.thermalprinter.ThermalPrinterAPI;
import ch.schiller.thermalprinter.ThermalPrinterException;
import ch.schiller.thermalprinter.bitmap.BitmapUtils;
import ch.schiller.thermalprinter.bitmap.EcgBitmapStreamer;
import ch.schiller.thermalprinter.bitmap.PrinterBitmap;
import ch.schiller.thermalprinter.bitmap.PrinterGraphicsContext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public final class BurnTimeTestPageJob extends PrintJob
{
    private final EPaperSpeed paperSpeed;
    private final ELineWidth lineWidth;

    /**
     * Both arguments are required, so a null throws NullPointerException here rather than during
     * printing.
     */
    public BurnTimeTestPageJob(EPaperSpeed paperSpeed, ELineWidth lineWidth)
    {
        this.paperSpeed = Objects.requireNonNull(paperSpeed);
        this.lineWidth = Objects.requireNonNull(lineWidth);
    }

    @Override
    protected void print(ThermalPrinterAPI thermalPrinter)
    {
        try
        {
            final PrinterBitmap reportPage = createTestPage(thermalPrinter.getPrintGeometry());
            thermalPrinter.printBitmaps(this.paperSpeed.getSpeedIn10thMmPerSecond(), true, new PrinterBitmap[]
            {
                    reportPage
            });
        }
        catch (IOException ex)
        {
            // The IOException from the graphics context is wrapped, so print declares no checked
            // exception.
            throw new ThermalPrinterException("Error while drawing report", ex);
        }
    }

    private PrinterBitmap createTestPage(PrintGeometry geometry) throws IOException
    {
        final BufferedImage bitmap = this.createEmptyBitmap(geometry, 0);

        // Order matters: the text is drawn after the curve, so letters overwrite curve pixels
        // where they overlap.
        printOnlineCurvePixels(geometry, bitmap);
        printOfflineReportPixels(geometry, bitmap);


        return PrinterBitmap.wrap(bitmap);
    }

    private void printOnlineCurvePixels(PrintGeometry geometry, BufferedImage bitmap)
    {
        // Holds the y offset for the next streamed block, starting at 10 pixels; it is an
        // AtomicInteger because the lambda cannot reassign a captured local.
        final AtomicInteger currentColumn = new AtomicInteger(10);
        final IImmutableSampleList2D ecgData = ECTSNormData.ANE20001.loadData1kHz(ECTSNoise.NoNoise);
        final EcgBitmapStreamer streamer = new EcgBitmapStreamer(geometry, (b) ->
        {
            final Graphics2D graphics = bitmap.createGraphics();
            try
            {
                // Each block is drawn at x 0, then the offset advances by its height, so blocks
                // stack without gaps or overlap.
                graphics.drawImage(b.toBufferedImage(), 0, currentColumn.get(), null);
                currentColumn.set(currentColumn.get() + b.getHeight());
            }
            finally
            {
                graphics.dispose();
            }
        });
        streamer.setLineWidth(this.lineWidth.getLineWidth(geometry, this.paperSpeed));
        streamer.setMetaData(ecgData.getMetaData(), ecgData.getMetaData().getSignalIds().subList(0, 3));
        streamer.setPaperSpeed(this.paperSpeed);
        streamer.setMmPerMillivolt(10.0);

        final int calibrationPulseWidth = 12;
        // The 12 mm pulse becomes a duration, e.g. at 25 mm/s 12 / 25 * 1000 = 480 ms, truncated
        // to a long, then a sample count via the recording's sampling frequency.
        final int pulseWidthInSamples = (int)ecgData.getMetaData().getSamplingFrequency().getSamplesForMilliseconds((long)(calibrationPulseWidth / this.paperSpeed.getSpeedInMmPerSecond() * 1000.0));
        streamer.pushData(MutableSampleArray2D.createFilledArray(ecgData.getMetaData(), pulseWidthInSamples));

        // Streams 150 mm of curve: at 25 mm/s that is 150 / 25 * 1000 = 6000, and this millisecond
        // figure is used directly as the sample count. Each chunk restarts at the recording's
        // first sample, so a 4000-sample recording is pushed as 4000, then 2000.
        for (int samplesToPush = (int)(150.0 / this.paperSpeed.getSpeedInMmPerSecond() * 1000.0); samplesToPush > 0;)
        {
            final int chunkSize = Math.min(ecgData.getSampleCount(), samplesToPush);
            streamer.pushData(ecgData.getSubList(0, chunkSize));
            samplesToPush -= chunkSize;
        }
    }

    private void printOfflineReportPixels(PrintGeometry geometry, BufferedImage bitmap) throws IOException
    {
        // Draws into the same bitmap with zero offsets, and try-with-resources closes the context
        // even if a text call throws.
        try (IGraphicsContext content = new PrinterGraphicsContext(bitmap, geometry,
                this.paperSpeed, 0.0f, 0.0f))
        {
            content.beginText();

            content.setNonstrokingColor(Color.BLACK);
            // Each newLine advances by this 9.6 leading, giving seven lines from the text position
            // 170, 100.
            content.setLeading(9.6f);
            content.setFont(IGraphicsContext.EFontType.BOLD, 8);
            content.setTextMatrix(170.0f, 100.0f);

            // %f prints six decimals, e.g. Test 25.000000 mm/s.
            content.showText(
                    String.format("Test %f mm/s", this.paperSpeed.getSpeedInMmPerSecond()),
                    EReportAlign.LEFT);
            content.newLine();
            content.showText("abcdefghi");
            content.newLine();
            content.showText("jklmnopq");
            content.newLine();
            content.showText("rstuvwxyz");
            content.newLine();
            content.showText("ABCDEFGHI");
            content.newLine();
            content.showText("JKLMNOPQ");
            content.newLine();
            content.showText("RSTUVWXYZ");

            content.endText();
        }
    }

    private BufferedImage createEmptyBitmap(PrintGeometry geometry, int pageIdx)
    {
        // Only index 0 is passed, so the first-page width always applies.
        final int currentPageWidth = pageIdx == 0 ? geometry.getFirstPageWidth() : geometry.getPageWidth();
        // The width is page width times print frequency divided by speed, truncated, e.g. 100 *
        // 200 / 25 = 800.
        final int widthInPixels = (int)(currentPageWidth * geometry.getPrintFrequency()
        / this.paperSpeed.getSpeedInMmPerSecond());
        return BitmapUtils.createBitmap(geometry.getCombWidth(), widthInPixels);
    }
}
