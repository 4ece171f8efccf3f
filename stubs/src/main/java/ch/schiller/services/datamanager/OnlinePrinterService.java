// Host stand-in: the online printout. A print listener; while the service runs, a print job streams
// the live ECG to the printer: a header strip, then one strip per second of signal. Cancel ends it.
package ch.schiller.services.datamanager;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.reporting.IGraphicsContext;
import ch.schiller.thermalprinter.ELineWidth;
import ch.schiller.thermalprinter.EPaperSpeed;
import ch.schiller.thermalprinter.PrintGeometry;
import ch.schiller.thermalprinter.PrintJob;
import ch.schiller.thermalprinter.ThermalPrinterAPI;
import ch.schiller.thermalprinter.bitmap.BitmapUtils;
import ch.schiller.thermalprinter.bitmap.EcgBitmapStreamer;
import ch.schiller.thermalprinter.bitmap.PrinterBitmap;
import ch.schiller.thermalprinter.bitmap.PrinterGraphicsContext;

import java.awt.image.BufferedImage;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

public final class OnlinePrinterService extends Service<Void> implements ISampleListener {

    private static final float POINTS_PER_MM = 72.0f / 25.4f;
    private static final int HEADER_LENGTH_MM = 60;

    private final StringProperty patientInfo = new SimpleStringProperty("");
    private final DoubleProperty amplitudeResolution = new SimpleDoubleProperty(10.0);
    private final ObjectProperty<EPaperSpeed> paperSpeed = new SimpleObjectProperty<>(EPaperSpeed._25_MM);
    private final ObservableList<ISignal> signals = FXCollections.observableArrayList();
    private final ObjectProperty<DateTimeFormatter> dateTimeFormatter = new SimpleObjectProperty<>(
            DateTimeFormatter.ISO_LOCAL_DATE_TIME);
    private final ObjectProperty<ELineWidth> lineWidth = new SimpleObjectProperty<>(ELineWidth.NORMAL);
    /** The chunks to print; null while no printout runs. */
    private volatile BlockingQueue<IImmutableSampleList2D> queue;

    public StringProperty patientInfoProperty() {
        return patientInfo;
    }

    /** Millimetres per millivolt. */
    public DoubleProperty amplitudeResolutionProperty() {
        return amplitudeResolution;
    }

    public ObjectProperty<EPaperSpeed> paperSpeedProperty() {
        return paperSpeed;
    }

    public ObservableList<ISignal> signalList() {
        return signals;
    }

    public ObjectProperty<DateTimeFormatter> dateTimeFormatterProperty() {
        return dateTimeFormatter;
    }

    public ObjectProperty<ELineWidth> lineWidthProperty() {
        return lineWidth;
    }

    @Override
    public void onSamples(IImmutableSampleList2D samples, int pacemakerPulses) {
        BlockingQueue<IImmutableSampleList2D> current = queue;
        if (current != null) {
            current.offer(samples);
        }
    }

    @Override
    protected Task<Void> createTask() {
        OnlinePrintJob job = new OnlinePrintJob(patientInfo.get(), amplitudeResolution.get(), paperSpeed.get(),
                List.copyOf(signals), dateTimeFormatter.get(), lineWidth.get());
        return new Task<>() {
            @Override
            protected Void call() throws Exception {
                PrinterDevice.addPrintJob(job);
                try {
                    job.get();
                } catch (ExecutionException e) {
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                } finally {
                    // cancelling this service ends the printout
                    job.cancel();
                }
                return null;
            }
        };
    }

    private final class OnlinePrintJob extends PrintJob {

        private final String header;
        private final double mmPerMillivolt;
        private final EPaperSpeed speed;
        private final List<ISignal> printedSignals;
        private final DateTimeFormatter formatter;
        private final ELineWidth width;

        OnlinePrintJob(String header, double mmPerMillivolt, EPaperSpeed speed, List<ISignal> printedSignals,
                DateTimeFormatter formatter, ELineWidth width) {
            this.header = header;
            this.mmPerMillivolt = mmPerMillivolt;
            this.speed = speed;
            this.printedSignals = printedSignals;
            this.formatter = formatter;
            this.width = width;
        }

        @Override
        protected void print(ThermalPrinterAPI printer) {
            PrintGeometry geometry = printer.getPrintGeometry();
            queue = new LinkedBlockingQueue<>();
            try {
                printer.printBitmaps(speed.getSpeedIn10thMmPerSecond(), false, new PrinterBitmap[] {headerStrip(geometry)});
                List<PrinterBitmap> strips = new ArrayList<>();
                EcgBitmapStreamer streamer = new EcgBitmapStreamer(geometry, strips::add);
                streamer.setLineWidth(width.getLineWidth(geometry, speed));
                streamer.setPaperSpeed(speed);
                streamer.setMmPerMillivolt(mmPerMillivolt);
                IMutableSampleList2D buffer = null;
                boolean first = true;
                while (!isCancelled()) {
                    IImmutableSampleList2D chunk = queue.poll(100, TimeUnit.MILLISECONDS);
                    if (chunk == null) {
                        continue;
                    }
                    if (first) {
                        streamer.setMetaData(chunk.getMetaData(), printedSignals);
                        first = false;
                    }
                    if (buffer == null) {
                        buffer = chunk.cloneMutable();
                    } else {
                        buffer.append(chunk);
                    }
                    if (buffer.getSampleCount() >= chunk.getMetaData().getSamplingFrequency().getHz()) {
                        streamer.pushData(buffer);
                        buffer = null;
                        printer.printBitmaps(speed.getSpeedIn10thMmPerSecond(), false, strips.toArray(new PrinterBitmap[0]));
                        strips.clear();
                    }
                }
            } catch (InterruptedException e) {
                // cancelled while waiting for samples
            } finally {
                queue = null;
            }
        }

        private PrinterBitmap headerStrip(PrintGeometry geometry) {
            BufferedImage bitmap = BitmapUtils.createBitmap(geometry.getCombWidth(),
                    (int) (HEADER_LENGTH_MM * geometry.getPrintFrequency() / speed.getSpeedInMmPerSecond()));
            try (PrinterGraphicsContext content = new PrinterGraphicsContext(bitmap, geometry, speed, 0.0f, 0.0f)) {
                content.beginText();
                content.setFont(IGraphicsContext.EFontType.BOLD, 9);
                content.setLeading(12);
                content.setTextMatrix(3 * POINTS_PER_MM, 95 * POINTS_PER_MM);
                content.showText(header);
                content.newLine();
                content.setFont(IGraphicsContext.EFontType.NORMAL, 9);
                content.showText(LocalDateTime.now().format(formatter));
                content.newLine();
                content.showText(String.format("%s mm/s, %s mm/mV", speed.getSpeedInMmPerSecond(), mmPerMillivolt));
                content.endText();
            }
            return PrinterBitmap.wrap(bitmap);
        }
    }
}
