// Host stand-in: the view of recorded ECG data, a plain renderer: each lead of sampleDataProperty
// drawn as a polyline on a Canvas, in the cells of the view layout, from the recording's start.
package ch.schiller.recording.ui;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;

import java.util.List;

import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

public final class OfflineEcgView extends CanvasView {


    private final ObjectProperty<ISampleList2D> sampleData = new SimpleObjectProperty<>();
    private final ObservableValue<EViewLayout> layout9Lead;
    private final ObservableValue<EViewLayout> layout12Lead;
    private final ObservableValue<EWaveWidgetSpeed> speed;
    private final ObservableValue<EWaveWidgetAmplitude> amplitude;
    private ELeadConfiguration leadConfiguration = ELeadConfiguration.Standard12;
    private ELeadOrder leadOrder = ELeadOrder.STANDARD;

    private OfflineEcgView(final ObservableValue<EViewLayout> layout9Lead, final ObservableValue<EViewLayout> layout12Lead,
            final ObservableValue<EWaveWidgetSpeed> speed, final ObservableValue<EWaveWidgetAmplitude> amplitude) {
        super(800, 480);
        this.layout9Lead = layout9Lead;
        this.layout12Lead = layout12Lead;
        this.speed = speed;
        this.amplitude = amplitude;
        for (Observable observable : new Observable[] {sampleData, layout9Lead, layout12Lead, speed, amplitude}) {
            observable.addListener(o -> redraw());
        }
    }

    /**
     * @param layout9Lead
     *            Layout used for up to nine leads.
     * @param layout12Lead
     *            Layout used for more leads.
     */
    public static OfflineEcgView createOfflineView(final ObservableValue<EViewLayout> layout9Lead, final ObservableValue<EViewLayout> layout12Lead,
            final ObservableValue<EWaveWidgetSpeed> speed, final ObservableValue<EWaveWidgetAmplitude> amplitude) {
        return new OfflineEcgView(layout9Lead, layout12Lead, speed, amplitude);
    }

    public ObjectProperty<ISampleList2D> sampleDataProperty() {
        return sampleData;
    }

    public void setLeadConfiguration(final ELeadConfiguration leadConfiguration) {
        this.leadConfiguration = leadConfiguration;
        redraw();
    }

    public void setLeadOrder(final ELeadOrder leadOrder) {
        this.leadOrder = leadOrder;
        redraw();
    }

    @Override
    protected void redraw() {
        final double width = canvas.getWidth();
        final double height = canvas.getHeight();
        final GraphicsContext g = canvas.getGraphicsContext2D();
        g.setFill(Color.WHITE);
        g.fillRect(0, 0, width, height);
        final ISampleList2D data = sampleData.get();
        if (data == null) {
            return;
        }
        final List<ISignal> signals = leadConfiguration.getSignals(leadOrder);
        final EViewLayout layout = signals.size() > 9 ? layout12Lead.getValue() : layout9Lead.getValue();
        final double cellWidth = width / layout.getColumns();
        final double cellHeight = height / layout.getRows();
        final double pxPerSample = speed.getValue().getSpeed() * PX_PER_MM / data.getMetaData().getSamplingFrequency().getHz();
        final double pxPerUv = amplitude.getValue().getAmplitude() * PX_PER_MM / 1000d;
        final int count = (int) Math.min(data.getSampleCount(), Math.floor(cellWidth / pxPerSample));
        final double[] xs = new double[count];
        final double[] ys = new double[count];
        g.setLineWidth(1);
        for (int i = 0; i < signals.size() && i < layout.getColumns() * layout.getRows(); i++) {
            final double left = cellWidth * (i / layout.getRows());
            final double top = cellHeight * (i % layout.getRows());
            g.setFill(Color.BLACK);
            g.fillText(signals.get(i).getDisplayName(), left + 4, top + 14);
            final int channel = data.getMetaData().getSignals().indexOf(signals.get(i));
            if (channel < 0) {
                continue;
            }
            for (int s = 0; s < count; s++) {
                xs[s] = left + s * pxPerSample;
                ys[s] = top + cellHeight * 0.7 - data.get(channel, s) * pxPerUv;
            }
            g.setStroke(Color.BLACK);
            g.strokePolyline(xs, ys, count);
        }
    }
}
