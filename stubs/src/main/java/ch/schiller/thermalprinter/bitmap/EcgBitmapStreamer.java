// Host stand-in: draws pushed ECG samples as curves into printer strips, one strip per push.
// Time runs along the paper (rows at the print frequency), the amplitude across it.
package ch.schiller.thermalprinter.bitmap;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.thermalprinter.EPaperSpeed;
import ch.schiller.thermalprinter.PrintGeometry;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public final class EcgBitmapStreamer {

    private final PrintGeometry geometry;
    private final Consumer<PrinterBitmap> output;
    private int lineWidth = 1;
    private SignalMetaData2D metaData;
    private int[] channels = new int[0];
    private double mmPerMillivolt = 10.0;
    /** Column of each curve's last drawn sample, NaN before the first. */
    private double[] lastColumns = new double[0];
    /** Row of the next sample in the next strip (the fraction left from the last strip). */
    private double nextRow;

    public EcgBitmapStreamer(PrintGeometry geometry, Consumer<PrinterBitmap> output) {
        this.geometry = geometry;
        this.output = output;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    /** The curves drawn are the given signals' channels of the pushed data, spread evenly across. */
    public void setMetaData(SignalMetaData2D metaData, List<? extends ISignal> signals) {
        this.metaData = metaData;
        this.channels = signals.stream().mapToInt(metaData.getSignals()::indexOf).toArray();
        this.lastColumns = new double[channels.length];
        Arrays.fill(lastColumns, Double.NaN);
    }

    /** The rows follow the print frequency, whatever the speed. */
    public void setPaperSpeed(EPaperSpeed paperSpeed) {
    }

    public void setMmPerMillivolt(double mmPerMillivolt) {
        this.mmPerMillivolt = mmPerMillivolt;
    }

    public void pushData(ISampleList2D samples) {
        double rowsPerSample = geometry.getPrintFrequency() / metaData.getSamplingFrequency().getHz();
        double end = nextRow + samples.getSampleCount() * rowsPerSample;
        int height = (int) end;
        double dotsPerUnit = metaData.getResolution().getValue() * 1000.0 * mmPerMillivolt * geometry.getDotsPerMm();
        BufferedImage strip = height > 0 ? BitmapUtils.createBitmap(geometry.getCombWidth(), height) : null;
        Graphics2D graphics = strip != null ? strip.createGraphics() : null;
        if (graphics != null) {
            graphics.setColor(Color.BLACK);
            graphics.setStroke(new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        }
        for (int curve = 0; curve < channels.length; curve++) {
            double baseline = geometry.getCombWidth() * (curve + 1.0) / (channels.length + 1.0);
            Path2D.Double path = new Path2D.Double();
            if (!Double.isNaN(lastColumns[curve])) {
                path.moveTo(lastColumns[curve], nextRow - rowsPerSample);
            }
            for (int i = 0; i < samples.getSampleCount(); i++) {
                double column = baseline + samples.get(channels[curve], i) * dotsPerUnit;
                double row = nextRow + i * rowsPerSample;
                if (path.getCurrentPoint() == null) {
                    path.moveTo(column, row);
                } else {
                    path.lineTo(column, row);
                }
                lastColumns[curve] = column;
            }
            if (graphics != null) {
                graphics.draw(path);
            }
        }
        nextRow = end - height;
        if (graphics != null) {
            graphics.dispose();
            output.accept(PrinterBitmap.wrap(strip));
        }
    }
}
