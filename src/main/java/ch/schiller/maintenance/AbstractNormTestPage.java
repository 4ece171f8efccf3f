/*
 * Builds a maintenance page with a live 12-lead ECG view on top, a row to start and stop an
 * automatic test, and a row to export its results. Subclasses supply the test service, the export
 * choices and the handling of the amplifier type. The host, powerline filter and export path
 * properties are shared between this page's controls and the services a subclass binds to them.
 * onDisplay starts the devices, the live view and the sample flow and turns power saving off.
 * onHide reverses these steps and cancels a running auto test.
 */
package ch.schiller.maintenance;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.dataprocessor.spi.device.EAmplifierType;
import ch.schiller.ecg.dataprocessor.spi.device.IRhythmEcgDeviceFactory;
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;
import ch.schiller.fx.components.DirectorySelectionComboBox;
import ch.schiller.recording.ui.acquire.OnlineEcgView;
import ch.schiller.services.TaskScheduler;
import ch.schiller.services.datamanager.DataDevices;
import ch.schiller.services.power.IPowersaveConfig;
import ch.schiller.settings.AbstractSettingsPage;

import java.nio.file.Path;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;

abstract class AbstractNormTestPage extends AbstractSettingsPage {

    /**
     * Edited through the host text field in the auto-test row, which is bound to it in both
     * directions.
     */
    private final StringProperty mecgHost = new SimpleStringProperty(this, "mecgHost");
    /**
     * Starts as OFF; while it stays OFF the curve group's text is drawn green, and any other value
     * turns it red.
     */
    private final ObjectProperty<EPowerlineFilter> powerlineFilter = new SimpleObjectProperty<>(this, "powerlineFilter", EPowerlineFilter.OFF);
    /**
     * Follows the directory selector through a one-way binding made in initExportSection, so it
     * must not be set directly once that binding exists.
     */
    private final ObjectProperty<Path> exportPath = new SimpleObjectProperty<>();
    private final Path usbMountBase;
    /**
     * Assigned only while the node is built; onDisplay and onHide use it without a null check, so
     * they need createSettingsPageNode to have run first.
     */
    private OnlineEcgView ecgView;

    AbstractNormTestPage(final String pageName, final Path usbMountBase) {
        super(pageName, null);
        this.usbMountBase = usbMountBase;
    }

    /**
     * Called many times while the node is built, and every binding and the start/stop handler
     * attach to the instance returned at that moment. One fixed instance keeps them consistent.
     */
    abstract Service<?> autoTestService();

    /**
     * Order matters: the first entry is preselected, and every entry's service counts toward the
     * "export running" state.
     */
    abstract List<NormTestExportEntry> getExportTypes();

    /**
     * Called when the start-devices task succeeds; it receives null if no ECG device is present at
     * that point.
     */
    abstract void setAmplifierType(final EAmplifierType amplifierType);

    public ObjectProperty<Path> exportPathProperty() {
        return exportPath;
    }


    public StringProperty mecgHostProperty() {
        return mecgHost;
    }

    public ObjectProperty<EPowerlineFilter> powerlineFilterProperty() {
        return powerlineFilter;
    }

    @Override
    protected final Node createSettingsPageNode() {
        final GridPane content = new GridPane();
        content.setVgap(10);
        content.setHgap(10);

        // Rows: 0 holds the live view, 1 holds the auto-test controls, 2 holds the export
        // controls.
        initEcgLiveView(content);
        initAutoTestRow(content, 1);
        initExportSection(content, 2);

        return content;
    }

    private void initEcgLiveView(final GridPane content) {
        final OnlineEcgView view = new OnlineEcgView();
        view.setLeadConfiguration(ELeadConfiguration.Standard12);
        view.setLeadOrder(ELeadOrder.STANDARD);
        view.getCurveGroup().setMmPerY(5d);
        view.getCurveGroup().setMmPerSecond(12.5d);
        view.backgroundColorProperty().set(Color.BLACK);
        view.gridColorProperty().set(null);
        view.textColorProperty().set(Color.WHITE);
        // Uses the brighter green or red variants for text drawn by the curve group.
        final ObjectBinding<Color> metaInfoColorProperty = Bindings.when(powerlineFilter.isEqualTo(EPowerlineFilter.OFF)).then(Color.GREEN.brighter()).otherwise(Color.RED.brighter());
        view.getCurveGroup().textColorProperty().bind(metaInfoColorProperty);
        this.ecgView = view;

        // A span of Integer.MAX_VALUE lets the view cover every column, including the three used
        // by the export row.
        GridPane.setColumnSpan(ecgView, Integer.MAX_VALUE);
        GridPane.setHgrow(ecgView, Priority.ALWAYS);
        GridPane.setVgrow(ecgView, Priority.ALWAYS);
        content.add(ecgView, 0, 0);
    }

    private void initAutoTestRow(final GridPane content, final int row) {
        final GridPane autoTestRow = new GridPane();
        autoTestRow.setVgap(10);
        autoTestRow.setHgap(10);

        // The host label and field fill the row while no test runs. While a test runs they become
        // invisible and unmanaged, and the progress bar and status label shown in the same cells
        // take their space.
        final Label hostLabel = new Label(I18N.translate(AbstractNormTestPage.class, "maintenance.ecg.csetest.simuControllerHost"));
        hostLabel.visibleProperty().bind(autoTestService().runningProperty().not());
        hostLabel.managedProperty().bind(autoTestService().runningProperty().not());
        hostLabel.setAlignment(Pos.CENTER_LEFT);
        hostLabel.setMaxHeight(Integer.MAX_VALUE);
        // Spans all rows of the inner grid, so it stays beside both the progress bar row and the
        // status row.
        autoTestRow.add(hostLabel, 0, 0, 1, Integer.MAX_VALUE);

        final TextField hostField = new TextField();
        hostField.textProperty().bindBidirectional(mecgHost);
        hostField.visibleProperty().bind(autoTestService().runningProperty().not());
        hostField.managedProperty().bind(hostField.visibleProperty());
        GridPane.setHgrow(hostField, Priority.ALWAYS);
        autoTestRow.add(hostField, 1, 0, 1, Integer.MAX_VALUE);

        final ProgressBar progressBar = new ProgressBar();
        progressBar.progressProperty().bind(autoTestService().progressProperty());
        progressBar.visibleProperty().bind(autoTestService().runningProperty());
        progressBar.managedProperty().bind(progressBar.visibleProperty());
        progressBar.setMaxWidth(Integer.MAX_VALUE);
        progressBar.setPrefWidth(Integer.MAX_VALUE);
        GridPane.setHgrow(progressBar, Priority.ALWAYS);
        // Same cell as the host label and field. Only one of the two groups is managed at a time,
        // so they never compete for space.
        autoTestRow.add(progressBar, 0, 0, 2, 1);

        final Label statusField = new Label();
        statusField.textProperty().bind(autoTestService().messageProperty());
        statusField.visibleProperty().bind(autoTestService().runningProperty());
        statusField.managedProperty().bind(statusField.visibleProperty());
        GridPane.setHgrow(statusField, Priority.ALWAYS);

        autoTestRow.add(statusField, 0, 1, 2, 1);

        final Button startStopButton = new Button();
        // Keeps the button from shrinking below its preferred height when the row is squeezed.
        startStopButton.minHeightProperty().bind(startStopButton.prefHeightProperty());
        startStopButton.textProperty().bind(Bindings
                .when(autoTestService().runningProperty())
                .then(I18N.translate(AbstractNormTestPage.class, "maintenance.ecg.ctstest.stopAutoTest"))
                .otherwise(I18N.translate(AbstractNormTestPage.class, "maintenance.ecg.ctstest.startAutoTest")));
        // restart() resets the service before starting it, so a second run also works after a
        // success, failure or cancellation.
        startStopButton.setOnAction(e -> {
            if (autoTestService().isRunning()) {
                autoTestService().cancel();
            } else {
                autoTestService().restart();
            }
        });
        autoTestRow.add(startStopButton, 2, 0, 1, Integer.MAX_VALUE);
        GridPane.setHgrow(autoTestRow, Priority.ALWAYS);
        GridPane.setColumnSpan(autoTestRow, Integer.MAX_VALUE);
        content.add(autoTestRow, 0, row);
    }

    private void initExportSection(final GridPane content, final int row) {
        final DirectorySelectionComboBox exportPathSelector = new DirectorySelectionComboBox(usbMountBase);
        GridPane.setHgrow(exportPathSelector, Priority.ALWAYS);
        content.add(exportPathSelector, 0, row);
        exportPath.bind(exportPathSelector.exportPathProperty());

        final List<NormTestExportEntry> exportTypes = getExportTypes();
        // true while any of the export services is running
        BooleanExpression anyExportRunning = new SimpleBooleanProperty(false);
        // Chains one OR per entry onto a constant false, so an empty list leaves the expression
        // permanently false.
        for (NormTestExportEntry entry : exportTypes) {
            anyExportRunning = anyExportRunning.or(entry.getService().runningProperty());
        }

        final ChoiceBox<NormTestExportEntry> exportEntries = new ChoiceBox<>();
        exportEntries.getItems().addAll(exportTypes);
        // With no export types this selects nothing, which the export handler's null check covers.
        exportEntries.getSelectionModel().selectFirst();
        exportEntries.setMaxWidth(Integer.MAX_VALUE);
        GridPane.setHgrow(exportEntries, Priority.ALWAYS);
        content.add(exportEntries, 1, row);

        final Button exportBtn = new Button(I18N.translate(AbstractNormTestPage.class, "maintenance.ecg.ctstest.export.text"));
        exportBtn.minHeightProperty().bind(exportBtn.prefHeightProperty());
        exportBtn.setOnAction(e -> {
            final NormTestExportEntry entry = exportEntries.getSelectionModel().getSelectedItem();
            if (entry != null) {
                entry.export();
            }
        });
        exportBtn.setMaxWidth(Integer.MAX_VALUE);
        // Disabled while an export or the auto test runs, while no export directory is chosen, or
        // while the auto test has no result value. That includes before the first run and after a
        // restart clears the value.
        exportBtn.disableProperty().bind(anyExportRunning
                .or(exportPathSelector.exportPathProperty().isNull())
                .or(autoTestService().runningProperty())
                .or(autoTestService().valueProperty().isNull())
        );
        // The button and the progress indicator share column 2, and exactly one of them is visible
        // and managed at any time.
        exportBtn.visibleProperty().bind(anyExportRunning.not());
        exportBtn.managedProperty().bind(exportBtn.visibleProperty());
        GridPane.setHgrow(exportBtn, Priority.ALWAYS);
        content.add(exportBtn, 2, row);

        final ProgressIndicator exportProgress = new ProgressIndicator();
        exportProgress.visibleProperty().bind(anyExportRunning);
        exportProgress.managedProperty().bind(exportProgress.visibleProperty());
        content.add(exportProgress, 2, row);
    }

    @Override
    public void onDisplay() {
        // Turns display filtering off before the page is shown, so the view shows unfiltered
        // curves.
        DataDevices.getInstance().displayFilterProperty().set(EApplicableFilter.OFF);
        super.onDisplay();
        // Submitted to the same sequential scheduler that onHide uses for the stop-devices task.
        final Task<Void> startDeviceTask = new DataDevices.StartDevicesTask(true, ServiceLookup.lookup(IRhythmEcgDeviceFactory.class).createRhythmEcgDevice(), ELeadConfiguration.Standard12);
        // The amplifier type is passed on only on success; if the task fails, setAmplifierType is
        // not called.
        startDeviceTask.setOnSucceeded(e -> setAmplifierType(getAmplifierType()));
        TaskScheduler.getInstance().submitSequentialTask(startDeviceTask);

        // The view is reset, resumed and started before its listener is registered, so samples
        // arrive only once the view is running. onHide tears this down in reverse order.
        ecgView.reset();
        ecgView.onResume();
        ecgView.start();
        DataDevices.getInstance().addVisualisationListener(ecgView.getSampleListener());
        // Power saving is switched off only if a config service is registered; onHide turns it
        // back on.
        ServiceLookup.lookupOptional(IPowersaveConfig.class).ifPresent(IPowersaveConfig::disable);
    }

    @Override
    public void onHide() {
        super.onHide();
        ServiceLookup.lookupOptional(IPowersaveConfig.class).ifPresent(IPowersaveConfig::enable);
        // Cancelling here keeps the auto test from running on after the page is hidden.
        if (autoTestService().isRunning()) {
            autoTestService().cancel();
        }
        DataDevices.getInstance().removeVisualisationListener(ecgView.getSampleListener());
        ecgView.stop();
        ecgView.onPause();
        TaskScheduler.getInstance().submitSequentialTask(new DataDevices.StopDevicesTask());
    }

    /**
     * Returns null when no ECG device is present; otherwise it returns the device's amplifier
     * type.
     */
    private EAmplifierType getAmplifierType() {
        if (DataDevices.getInstance().getEcgDevice() == null) {
            return null;
        }
        return DataDevices.getInstance().getEcgDevice().getAmplifierType();
    }

}
