/*
 * Runs a maintenance page with three network tests (send, receive and package transmission)
 * against a host the user types in, plus a manual ECG printout started and stopped by keyboard
 * shortcuts. The constructor sets up the failure handlers and the fixed printout settings.
 * createSettingsPageNode ties each test service's host to the shared server URL and shows each
 * service's message in a label, while createActions adds a start/stop action pair for every
 * service. onDisplay turns power saving off, starts the ECG device and installs the shortcuts.
 * onHide removes the shortcuts, cancels every service, turns power saving back on and stops the
 * device.
 */
package ch.schiller.maintenance;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.dataprocessor.spi.device.IRhythmEcgDeviceFactory;
import ch.schiller.ecg.pdms.model.EDateFormat;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.maintenance.service.PackageTransmissionService;
import ch.schiller.maintenance.service.ReceiveDataService;
import ch.schiller.maintenance.service.SendDataService;
import ch.schiller.services.TaskScheduler;
import ch.schiller.services.datamanager.DataDevices;
import ch.schiller.services.datamanager.OnlinePrinterService;
import ch.schiller.services.power.IPowersaveConfig;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;
import ch.schiller.thermalprinter.ELineWidth;
import ch.schiller.thermalprinter.EPaperSpeed;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.workflow.ActivityAction;

import java.time.format.DateTimeFormatter;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCodeCombination;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UI page for tests of the network communication.
 */
public final class NetworkCommunicationTestPage extends AbstractSettingsPage {

    private static final Logger LOG = LoggerFactory.getLogger(NetworkCommunicationTestPage.class);

    /**
     * Shared host name, starting as "localhost". The text field edits it in both directions, and
     * the three test services follow it through one-way bindings made in createSettingsPageNode.
     * Until that method runs, their host is not tied to this value.
     */
    private final StringProperty serverUrlProperty = new SimpleStringProperty("localhost");
    private final SendDataService sendDataService = new SendDataService();
    private final ReceiveDataService receiveDataService = new ReceiveDataService();
    private final PackageTransmissionService packageTransmissionService = new PackageTransmissionService();
    /**
     * Prints the live ECG when the manual printout key is pressed. It is registered as a print
     * listener only between onDisplay and onHide.
     */
    private final OnlinePrinterService onlinePrinter = new OnlinePrinterService();
    private final KeyCodeCombination manualPrintoutKey;
    private final KeyCodeCombination stopPrintoutKey;
    /**
     * Timestamp pattern for the printout: the Format1 date layout and the Format1 time layout with
     * seconds, joined by one space.
     */
    private final DateTimeFormatter formatter = DateTimeFormatter.ofPattern(
            String.format("%s %s", EDateFormat.Format1.getRepresentationLayout(),
                    ETimeFormat.Format1.getLayoutWithSeconds()));


    /**
     * The two key combinations are only stored here. They take effect once onDisplay puts them
     * into the scene's accelerators.
     */
    public NetworkCommunicationTestPage(final KeyCodeCombination manualPrintoutKey, final KeyCodeCombination stopPrintoutKey) {
        super(I18N.translate(NetworkCommunicationTestPage.class, "maintenance.connectivity.networktest.title"), null);
        this.manualPrintoutKey = manualPrintoutKey;
        this.stopPrintoutKey = stopPrintoutKey;
        // Each failure handler reads the exception from its own service, which JavaFX sets before
        // onFailed fires. It then logs the exception and shows a dialog.
        sendDataService.setOnFailed(e -> showSendDataException(sendDataService.getException()));
        receiveDataService.setOnFailed(e -> showReceivedDataException(receiveDataService.getException()));
        packageTransmissionService.setOnFailed(e -> showTransmissionException(packageTransmissionService.getException()));
        onlinePrinter.setOnFailed(e -> showPrinterError(onlinePrinter.getException()));
        // Fixed printout setup: a translated header in place of patient data, 10 mm/mV amplitude,
        // 12.5 mm paper speed, the standard 12-lead signals in standard order, the timestamp
        // pattern above and normal line width.
        onlinePrinter.patientInfoProperty().set(I18N.translate(NetworkCommunicationTestPage.class, "maintenance.connectivity.networktest.ManualPrintoutHeader"));
        onlinePrinter.amplitudeResolutionProperty().set(EWaveWidgetAmplitude._10_mm_per_mV.getAmplitude());
        onlinePrinter.paperSpeedProperty().set(EPaperSpeed._12_5_MM);
        onlinePrinter.signalList().setAll(ELeadConfiguration.Standard12.getSignals(ELeadOrder.STANDARD));
        onlinePrinter.dateTimeFormatterProperty().set(formatter);
        onlinePrinter.lineWidthProperty().set(ELineWidth.NORMAL);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getPosition() {
        return 200;
    }

    /**
     * Creates the settings UI.
     *
     * @return the settings page node
     */
    @Override
    protected Node createSettingsPageNode() {
        // Adds the start/stop action pairs to this page's settings actions each time the node is
        // built.
        createActions();
        final SettingPaneBuilder builder = new SettingPaneBuilder(lockedProperty());
        final TextField serverUrlField = new TextField();
        serverUrlField.textProperty().bindBidirectional(serverUrlProperty);
        // The bindings are one-way, so the services cannot change the URL, and each service's host
        // always matches the field's current text.
        sendDataService.hostProperty().bind(serverUrlProperty);
        receiveDataService.hostProperty().bind(serverUrlProperty);
        packageTransmissionService.hostProperty().bind(serverUrlProperty);
        builder.addLabeledRow(I18N.translate(NetworkCommunicationTestPage.class,
                        "maintenance.connectivity.networktest.serverurl"), serverUrlField);
        builder.setCssStyleClassForComponents("input-label");

        // The status labels have no text of their own. Each one shows the message its service
        // publishes while running.
        final Label sendStateLabel = builder.createLabel(null);
        sendStateLabel.textProperty().bind(sendDataService.messageProperty());
        builder
                .addNodes(builder.createLabel(
                        I18N.translate(NetworkCommunicationTestPage.class, "maintenance.connectivity.networktest.sendtest")))
                .addNodes(sendStateLabel)
                .addSeparator();
        final Label receiveStateLabel = builder.createLabel(null);
        receiveStateLabel.textProperty().bind(receiveDataService.messageProperty());
        builder.addNodes(builder.createLabel(
                        I18N.translate(NetworkCommunicationTestPage.class, "maintenance.connectivity.networktest.receivetest")))
                .addNodes(receiveStateLabel)
                .addSeparator();
        final Label packageTransmissionStateLabel = builder.createLabel(null);
        packageTransmissionStateLabel.textProperty().bind(packageTransmissionService.messageProperty());
        builder.addNodes(builder.createLabel(
                                I18N.translate(NetworkCommunicationTestPage.class, "maintenance.connectivity.networktest.packageio")))
                .addNodes(packageTransmissionStateLabel)
                .addSeparator();
        return builder.build();
    }

    @Override
    public boolean isNeedsKeyboard() {
        return false;
    }

    @Override
    public void onDisplay() {
        // Power saving is switched off while the page is visible, but only if such a configuration
        // service is registered; onHide turns it back on the same way.
        ServiceLookup.lookupOptional(IPowersaveConfig.class).ifPresent(IPowersaveConfig::disable);
        super.onDisplay();
        // The printer is registered as a print listener before the device start task is queued.
        DataDevices.getInstance().addPrintListener(onlinePrinter);
        // Starts a rhythm ECG device from the registered factory in the standard 12-lead
        // configuration. A failure of this task is only logged and is not shown to the user.
        final DataDevices.StartDevicesTask startEcgDeviceTask = new DataDevices.StartDevicesTask(
                true, ServiceLookup.lookup(IRhythmEcgDeviceFactory.class).createRhythmEcgDevice(),
                ELeadConfiguration.Standard12);
        startEcgDeviceTask.setOnFailed(e -> LOG.error("Error while starting ecg device task", startEcgDeviceTask.getException()));
        TaskScheduler.getInstance().submitSequentialTask(startEcgDeviceTask);
        // Requires the page to already be in a scene. While the page is shown, the two shortcuts
        // call onStartPrinting and onStopPrinting.
        getPage().getScene().getAccelerators().put(manualPrintoutKey, this::onStartPrinting);
        getPage().getScene().getAccelerators().put(stopPrintoutKey, this::onStopPrinting);
    }

    @Override
    public void onHide() {
        // The shortcuts are removed before onlinePrinter is cancelled below, so a key press can no
        // longer restart the printout afterwards.
        getPage().getScene().getAccelerators().remove(manualPrintoutKey);
        getPage().getScene().getAccelerators().remove(stopPrintoutKey);
        // Stops any test that is still running. On a service that is not running, JavaFX cancel
        // has no effect.
        sendDataService.cancel();
        receiveDataService.cancel();
        packageTransmissionService.cancel();
        onlinePrinter.cancel();
        super.onHide();
        ServiceLookup.lookupOptional(IPowersaveConfig.class).ifPresent(IPowersaveConfig::enable);
        DataDevices.getInstance().removePrintListener(onlinePrinter);
        // The device stop goes through the same submitSequentialTask call that onDisplay used for
        // the start.
        TaskScheduler.getInstance().submitSequentialTask(new DataDevices.StopDevicesTask());
    }

    private void createActions() {
        // Each test gets two actions at the same position, with visibility bound to the service's
        // running property. Exactly one of the pair shows at a time: start while idle, stop while
        // running. restart() resets a succeeded, failed or cancelled service and runs it again,
        // which start() would refuse with an IllegalStateException.
        final ActivityAction startSending = new ActivityAction(null, "Start sending", null, event -> sendDataService.restart());
        startSending.visibleProperty().bind(sendDataService.runningProperty().not());
        startSending.setPosition(0);
        getSettingsActions().add(startSending);
        final ActivityAction stopSending = new ActivityAction(null, "Stop sending", null, event -> sendDataService.cancel());
        stopSending.visibleProperty().bind(sendDataService.runningProperty());
        stopSending.setPosition(0);
        getSettingsActions().add(stopSending);

        final ActivityAction startReceiving = new ActivityAction(null, "Start receiving", null, event -> receiveDataService.restart());
        startReceiving.visibleProperty().bind(receiveDataService.runningProperty().not());
        startReceiving.setPosition(1);
        getSettingsActions().add(startReceiving);
        final ActivityAction stopReceiving = new ActivityAction(null, "Stop receiving", null, event -> receiveDataService.cancel());
        stopReceiving.visibleProperty().bind(receiveDataService.runningProperty());
        stopReceiving.setPosition(1);
        getSettingsActions().add(stopReceiving);

        final ActivityAction startPackageTransmission = new ActivityAction(null, "Start package I/O", null,
                event -> packageTransmissionService.restart());
        startPackageTransmission.visibleProperty().bind(packageTransmissionService.runningProperty().not());
        startPackageTransmission.setPosition(2);
        getSettingsActions().add(startPackageTransmission);
        final ActivityAction stopPackageTransmission = new ActivityAction(null, "Stop package I/O", null,
                event -> packageTransmissionService.cancel());
        stopPackageTransmission.visibleProperty().bind(packageTransmissionService.runningProperty());
        stopPackageTransmission.setPosition(2);
        getSettingsActions().add(stopPackageTransmission);
    }

    /**
     * Logs the failure and shows an error dialog whose text includes the exception message. The
     * receive, transmission and printer variants below follow the same pattern with their own
     * translation keys.
     */
    private void showSendDataException(final Throwable ex) {
        LOG.error("Send failed", ex);
        Dialogs.showError(I18N.translate(NetworkCommunicationTestPage.class,
                        "maintenance.connectivity.networktest.sendfaileddialog.title"),
                I18N.translate(NetworkCommunicationTestPage.class,
                        "maintenance.connectivity.networktest.sendfaileddialog.text",
                        ex.getMessage()),
                "SendDataErrorDialog");
    }

    private void showReceivedDataException(final Throwable ex) {
        LOG.error("Receive failed", ex);
        Dialogs.showError(I18N.translate(NetworkCommunicationTestPage.class,
                        "maintenance.connectivity.networktest.receivefaileddialog.title"),
                I18N.translate(NetworkCommunicationTestPage.class,
                        "maintenance.connectivity.networktest.receivefaileddialog.text",
                        ex.getMessage()),
                "ReceiveDataErrorDialog");
    }

    private void showTransmissionException(final Throwable ex) {
        LOG.error("Transmission failed", ex);
        Dialogs.showError(I18N.translate(NetworkCommunicationTestPage.class,
                "maintenance.connectivity.networktest.packageiofaileddialog.title"),
                I18N.translate(NetworkCommunicationTestPage.class,
                        "maintenance.connectivity.networktest.packageiofaileddialog.text", ex.getMessage()),
                "SendPackagesErrorDialog");
    }

    private void showPrinterError(final Throwable ex) {
        LOG.error("Printout failed", ex);
        Dialogs.showError(I18N.translate(NetworkCommunicationTestPage.class,
                        "maintenance.connectivity.networktest.ManualPrintOutError.Title"),
                I18N.translate(NetworkCommunicationTestPage.class,
                        "maintenance.connectivity.networktest.ManualPrintOutError.Text",
                        ex.getMessage()),
                "ManualPrintoutErrorDialog");
    }

    /**
     * Restarts only when idle, because restart() on a running service would cancel the printout in
     * progress and begin a new one.
     */
    private void onStartPrinting() {
        if (!onlinePrinter.isRunning()) {
            onlinePrinter.restart();
        }
    }

    /**
     * Stops without any check; cancelling an idle printer has no effect.
     */
    private void onStopPrinting() {
        onlinePrinter.cancel();
    }
}
