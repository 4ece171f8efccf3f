// Host stand-in: the live ECG view, a plain renderer: the leads of its sample listener's stream
// drawn as scrolling polylines on a Canvas, one row per lead, newest sample at the right.
package ch.schiller.recording.ui.acquire;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.recording.ui.CanvasView;
import ch.schiller.services.datamanager.ISampleListener;

import java.util.List;

import javafx.animation.AnimationTimer;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

public class OnlineEcgView extends CanvasView {

    private static final int BUFFER_SAMPLES = 30_000;

    private final CurveGroup curveGroup = new CurveGroup();
    private final ObjectProperty<Color> backgroundColor = new SimpleObjectProperty<>(Color.WHITE);
    private final ObjectProperty<Color> gridColor = new SimpleObjectProperty<>(Color.PINK);
    private final ObjectProperty<Color> textColor = new SimpleObjectProperty<>(Color.BLACK);
    private final ObjectProperty<Color> leadColor = new SimpleObjectProperty<>(Color.LIMEGREEN);
    private final ISampleListener sampleListener = this::push;
    private final Object lock = new Object();
    private final AnimationTimer timer = new AnimationTimer() {
        @Override
        public void handle(final long now) {
            if (dirty) {
                redraw();
            }
        }
    };
    private ELeadConfiguration leadConfiguration = ELeadConfiguration.Standard12;
    private ELeadOrder leadOrder = ELeadOrder.STANDARD;
    private volatile boolean running;
    private volatile boolean dirty;
    // ring buffer of the stream's channels, guarded by lock
    private List<? extends ISignal> bufferSignals;
    private int[][] buffer;
    private long written;

    public OnlineEcgView() {
        super(600, 360);
    }

    /** Scale and meta-info text of the curves. */
    public static final class CurveGroup {
        private final DoubleProperty mmPerY = new SimpleDoubleProperty(10d);
        private final DoubleProperty mmPerSecond = new SimpleDoubleProperty(25d);
        private final ObjectProperty<Color> textColor = new SimpleObjectProperty<>(Color.BLACK);

        /** Millimetres per millivolt. */
        public void setMmPerY(final double value) {
            mmPerY.set(value);
        }

        public void setMmPerSecond(final double value) {
            mmPerSecond.set(value);
        }

        public ObjectProperty<Color> textColorProperty() {
            return textColor;
        }
    }

    public CurveGroup getCurveGroup() {
        return curveGroup;
    }

    public ObjectProperty<Color> backgroundColorProperty() {
        return backgroundColor;
    }

    /** Null draws no grid. */
    public ObjectProperty<Color> gridColorProperty() {
        return gridColor;
    }

    public ObjectProperty<Color> textColorProperty() {
        return textColor;
    }

    public ObjectProperty<Color> leadColorProperty() {
        return leadColor;
    }

    public void setLeadConfiguration(final ELeadConfiguration leadConfiguration) {
        this.leadConfiguration = leadConfiguration;
        dirty = true;
    }

    public void setLeadOrder(final ELeadOrder leadOrder) {
        this.leadOrder = leadOrder;
        dirty = true;
    }

    /** The listener to register with DataDevices; it takes samples while the view is started. */
    public ISampleListener getSampleListener() {
        return sampleListener;
    }

    /** Forgets the samples shown. */
    public void reset() {
        synchronized (lock) {
            buffer = null;
            written = 0;
        }
        dirty = true;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public void onStart() {
        timer.start();
    }

    public void onResume() {
        timer.start();
    }

    public void onStop() {
        timer.stop();
    }

    public void onPause() {
        timer.stop();
    }

    /** The leads drawn, one row each. */
    protected List<ISignal> getDisplayedSignals() {
        return leadConfiguration.getSignals(leadOrder);
    }

    private void push(final IImmutableSampleList2D samples, final int pacemakerPulses) {
        if (!running) {
            return;
        }
        synchronized (lock) {
            if (buffer == null || buffer.length != samples.getChannelCount()) {
                buffer = new int[samples.getChannelCount()][BUFFER_SAMPLES];
                written = 0;
            }
            bufferSignals = samples.getMetaData().getSignals();
            for (int i = 0; i < samples.getSampleCount(); i++) {
                final int slot = (int) (written++ % BUFFER_SAMPLES);
                for (int channel = 0; channel < buffer.length; channel++) {
                    buffer[channel][slot] = samples.get(channel, i);
                }
            }
        }
        dirty = true;
    }

    @Override
    protected void redraw() {
        dirty = false;
        final double width = canvas.getWidth();
        final double height = canvas.getHeight();
        final GraphicsContext g = canvas.getGraphicsContext2D();
        g.setFill(backgroundColor.get() != null ? backgroundColor.get() : Color.WHITE);
        g.fillRect(0, 0, width, height);
        if (gridColor.get() != null) {
            g.setStroke(gridColor.get());
            g.setLineWidth(0.5);
            final double step = 5 * PX_PER_MM;
            for (double x = 0; x < width; x += step) {
                g.strokeLine(x, 0, x, height);
            }
            for (double y = 0; y < height; y += step) {
                g.strokeLine(0, y, width, y);
            }
        }
        final List<ISignal> signals = getDisplayedSignals();
        final double rowHeight = height / Math.max(1, signals.size());
        final double pxPerUv = curveGroup.mmPerY.get() * PX_PER_MM / 1000d;
        final double samplesPerPx = 1000d / (curveGroup.mmPerSecond.get() * PX_PER_MM);
        g.setLineWidth(1);
        synchronized (lock) {
            final long visible = Math.min(Math.min(written, BUFFER_SAMPLES), (long) (width * samplesPerPx));
            final long first = written - visible;
            for (int row = 0; row < signals.size(); row++) {
                final double baseline = rowHeight * (row + 0.7);
                g.setFill(textColor.get());
                g.fillText(signals.get(row).getDisplayName(), 4, rowHeight * row + 14);
                final int channel = bufferSignals == null ? -1 : bufferSignals.indexOf(signals.get(row));
                if (channel < 0 || visible < 2) {
                    continue;
                }
                final int columns = (int) Math.ceil(visible / samplesPerPx);
                final double[] xs = new double[columns * 2];
                final double[] ys = new double[columns * 2];
                final double xOffset = width - visible / samplesPerPx;
                for (int column = 0; column < columns; column++) {
                    final long from = first + (long) (column * samplesPerPx);
                    final long to = Math.min(written, Math.max(from + 1, first + (long) ((column + 1) * samplesPerPx)));
                    int min = Integer.MAX_VALUE;
                    int max = Integer.MIN_VALUE;
                    for (long s = from; s < to; s++) {
                        final int value = buffer[channel][(int) (s % BUFFER_SAMPLES)];
                        min = Math.min(min, value);
                        max = Math.max(max, value);
                    }
                    xs[column * 2] = xOffset + column;
                    xs[column * 2 + 1] = xOffset + column;
                    ys[column * 2] = baseline - (column % 2 == 0 ? min : max) * pxPerUv;
                    ys[column * 2 + 1] = baseline - (column % 2 == 0 ? max : min) * pxPerUv;
                }
                g.setStroke(leadColor.get());
                g.strokePolyline(xs, ys, xs.length);
            }
        }
        g.setFill(curveGroup.textColor.get());
        g.fillText(curveGroup.mmPerSecond.get() + " mm/s  " + curveGroup.mmPerY.get() + " mm/mV", Math.max(4, width - 160), 14);
    }
}
