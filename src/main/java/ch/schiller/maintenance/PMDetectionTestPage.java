/*
 * Runs a PM spike detection check on the live 12-lead ECG. While the page is shown, it starts the
 * ECG device, draws white traces on black and forces the powerline filter and the display filter
 * off. The count action starts a daemon thread that attaches a PMSpikeSampleDataListener to the
 * stored samples and waits for it. When the wait ends, the thread posts the pass/fail text and the
 * progress reset back to the FX thread. A scheduled watchdog interrupts that thread if it runs
 * longer than three test durations. onHide detaches the view, stops the device and restores the
 * previous powerline filter.
 */
package ch.schiller.maintenance;

import ch.schiller.commons.I18N;
import ch.schiller.commons.fx.PropertyUtils;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.dataprocessor.spi.device.IRhythmEcgDeviceFactory;
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;
import ch.schiller.recording.ui.acquire.OnlineEcgView;
import ch.schiller.services.TaskScheduler;
import ch.schiller.services.datamanager.DataDevices;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.tools.PMSpikeSampleDataListener;
import ch.schiller.ui.workflow.ActivityAction;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;

public class PMDetectionTestPage extends AbstractSettingsPage {

    private static final Duration TEST_DURATION = Duration.ofSeconds(5);
    private static final int INPUT_SIGNAL_BPM = 75;
    /**
     * Integer arithmetic: 75 * 2 = 150, 60 / 5 = 12, and 150 / 12 = 12 (12.5 truncated), so 12
     * spikes are expected in the 5-second window. The duration must stay between 1 and 60 seconds;
     * otherwise 60 / seconds is 0 and class initialisation fails with a division by zero.
     */
    private static final int EXPECTED_SPIKE_COUNT = INPUT_SIGNAL_BPM * 2 / (60 / (int) TEST_DURATION.getSeconds());
    /**
     * Sets the pass range to run from EXPECTED_SPIKE_COUNT up to this many extra spikes. So 12 to
     * 14 counted spikes pass, while 11 or 15 fail.
     */
    private static final int ALLOWED_ADDITIONAL_PM_COUNT = 2;
    /**
     * Sets the trace text colour. onDisplay forces it to OFF, and onHide writes back the value
     * saved in previousPowerlineFilter.
     */
    private final ObjectProperty<EPowerlineFilter> powerlineFilter = new SimpleObjectProperty<>(EPowerlineFilter.OFF);
    /**
     * True while a count is in progress. It disables the start action, so two counters cannot be
     * started from it at once.
     */
    private final BooleanProperty running = new SimpleBooleanProperty();
    private OnlineEcgView ecgView;
    private Label resultLabel;
    private ProgressBar progressBar;
    private EPowerlineFilter previousPowerlineFilter;
    private ActivityAction startTestAction;

    public PMDetectionTestPage() {
        super(I18N.translate(PMDetectionTestPage.class, "maintenance.ecg.pmdetectiontest.title"), null);
    }

    @Override
    public int getPosition() {
        return 350;
    }

    @Override
    public boolean isNeedsKeyboard() {
        return false;
    }

    @Override
    protected Node createSettingsPageNode() {
        final GridPane grid = new GridPane();
        grid.setVgap(10);
        final Label hint = new Label(I18N.translate(PMDetectionTestPage.class, "maintenance.ecg.pmdetectiontest.hint"));
        hint.setWrapText(true);
        hint.getStyleClass().add("input-label");
        GridPane.setHgrow(hint, Priority.ALWAYS);
        grid.addRow(0, hint);
        // ecgView is created here and used by onDisplay and onHide, so both methods rely on this
        // node having been built.
        this.ecgView = createEcgLiveView();
        GridPane.setHgrow(ecgView, Priority.ALWAYS);
        GridPane.setVgrow(ecgView, Priority.ALWAYS);
        grid.addRow(1, ecgView);
        this.progressBar = new ProgressBar();
        // Integer.MAX_VALUE as the maximum width, together with the hgrow setting, lets the bar
        // stretch across the whole grid column.
        progressBar.setMaxWidth(Integer.MAX_VALUE);
        progressBar.setProgress(0);
        GridPane.setHgrow(progressBar, Priority.ALWAYS);
        grid.addRow(2, progressBar);
        this.resultLabel = new Label();
        resultLabel.textProperty().set("--");
        grid.addRow(3, resultLabel);
        initializeActions();
        return grid;
    }

    private OnlineEcgView createEcgLiveView() {
        final OnlineEcgView view = new OnlineEcgView();
        view.gridColorProperty().set(null);
        view.backgroundColorProperty().set(Color.BLACK);
        view.setLeadConfiguration(ELeadConfiguration.Standard12);
        view.setLeadOrder(ELeadOrder.STANDARD);
        view.getCurveGroup().setMmPerY(5.0);
        view.getCurveGroup().setMmPerSecond(12.5);
        view.leadColorProperty().set(Color.WHITE);
        // Text on the traces is bright green while the powerline filter is OFF and bright red for
        // any other value.
        final ObjectBinding<Color> metaInfoColorProperty = Bindings.when(powerlineFilter.isEqualTo(EPowerlineFilter.OFF)).
                then(Color.GREEN.brighter()).otherwise(Color.RED.brighter());
        view.getCurveGroup().textColorProperty().bind(metaInfoColorProperty);
        return view;
    }

    private void initializeActions() {
        startTestAction = new ActivityAction(null,
                I18N.translate(PMDetectionTestPage.class, "maintenance.ecg.pmdetectiontest.countaction"),
                null, event -> countPMSpikes());
        startTestAction.setPosition(0);
        startTestAction.disabledProperty().bind(running);
        getSettingsActions().add(startTestAction);
    }

    private void countPMSpikes() {
        final PMSpikeSampleDataListener pmListener = new PMSpikeSampleDataListener(TEST_DURATION);
        // The listener's progress is bound through PropertyUtils.toFxThreadProperty rather than
        // directly. The finally block later unbinds it and shows the bar as full.
        progressBar.progressProperty().bind(PropertyUtils.toFxThreadProperty(pmListener.progressProperty()));
        final Thread spikeCounter = new Thread(() -> {
            // The listener is added on the counter thread itself and removed in finally. It is
            // therefore detached after success, after interruption or after any other exception.
            DataDevices.getInstance().addStorageListener(pmListener);
            try {
                // Blocks until the listener finishes. The watchdog scheduled below interrupts this
                // wait after 15 seconds.
                pmListener.await();
                Platform.runLater(() -> {
                    // Passes when the count is at least 12 and at most 2 above it. Both messages
                    // include the actual count.
                    final boolean succeeded = pmListener.getSpikeCount() >= EXPECTED_SPIKE_COUNT &&
                            (pmListener.getSpikeCount() - EXPECTED_SPIKE_COUNT) <= ALLOWED_ADDITIONAL_PM_COUNT;
                    if (succeeded) {
                        resultLabel.setText(I18N.translate(PMDetectionTestPage.class,
                                "maintenance.ecg.pmdetectiontest.testresult.success",
                                pmListener.getSpikeCount()));
                    }
                    else {
                        resultLabel.setText(I18N.translate(PMDetectionTestPage.class,
                                "maintenance.ecg.pmdetectiontest.testresult.failed",
                                pmListener.getSpikeCount()));
                    }
                });
            }
            catch (InterruptedException e) {
                // Restores the interrupt flag before reporting that the test did not complete.
                Thread.currentThread().interrupt();
                Platform.runLater(() -> resultLabel.setText(I18N.translate(PMDetectionTestPage.class,
                        "maintenance.ecg.pmdetectiontest.testfailed")));
            }
            finally {
                DataDevices.getInstance().removeStorageListener(pmListener);
                // In every outcome, the UI is reset on the FX thread. running becomes false, which
                // re-enables the action, and the progress bar is unbound and set to full.
                Platform.runLater(() -> {
                    running.set(false);
                    progressBar.progressProperty().unbind();
                    progressBar.setProgress(1);
                });
            }
        }, "PM spike counter");
        // A daemon thread, so a counter still waiting does not keep the JVM alive.
        spikeCounter.setDaemon(true);
        // Interrupt the counter if it has not finished after three times the test duration
        TaskScheduler.getInstance().schedule(() -> {
            // The isAlive check skips the interrupt when the counter has already finished within 5
            // * 3 = 15 seconds.
            if (spikeCounter.isAlive()) {
                spikeCounter.interrupt();
            }
        }, TEST_DURATION.getSeconds() * 3, TimeUnit.SECONDS);
        spikeCounter.start();
        // running is set here, after the thread has started. The counter thread resets it only
        // through Platform.runLater, so every change to it happens on the FX thread.
        running.set(true);
        resultLabel.setText("--");
    }

    @Override
    public void onDisplay() {
        // Saves the current filter before forcing it to OFF, so that onHide can restore it.
        this.previousPowerlineFilter = powerlineFilter.get();
        powerlineFilter.set(EPowerlineFilter.OFF);
        DataDevices.getInstance().displayFilterProperty().set(EApplicableFilter.OFF);
        super.onDisplay();
        // The device start is only queued. The view, by contrast, is reset and started right away,
        // and its sample listener is registered for visualisation samples.
        final DataDevices.StartDevicesTask startTask = new DataDevices.StartDevicesTask(true,
                ServiceLookup.lookup(IRhythmEcgDeviceFactory.class).createRhythmEcgDevice(), ELeadConfiguration.Standard12);
        TaskScheduler.getInstance().submitSequentialTask(startTask);
        ecgView.reset();
        ecgView.onStart();
        ecgView.start();
        DataDevices.getInstance().addVisualisationListener(ecgView.getSampleListener());
    }

    @Override
    public void onHide() {
        // Teardown runs in reverse order. The sample listener is removed before the view is
        // stopped, then the device stop is queued and the saved filter is restored.
        super.onHide();
        DataDevices.getInstance().removeVisualisationListener(ecgView.getSampleListener());
        ecgView.stop();
        ecgView.onStop();
        TaskScheduler.getInstance().submitSequentialTask(new DataDevices.StopDevicesTask());
        powerlineFilter.set(previousPowerlineFilter);
    }

    /**
     * Exposes the filter that sets the trace text colour. onDisplay and onHide overwrite any value
     * set from outside.
     */
    public ObjectProperty<EPowerlineFilter> powerlineFilterProperty() {
        return powerlineFilter;
    }
}
