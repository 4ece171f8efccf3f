package ch.schiller.maintenance;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.sample.cts.ECTSNormData;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.dataprocessor.spi.device.EAmplifierType;
import ch.schiller.ecg.dataprocessor.spi.device.IRhythmEcgDeviceFactory;
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;
import ch.schiller.recording.iectest.common.PerformanceTestUploadService;
import ch.schiller.recording.iectest.cts.CTSRecordingResult;
import ch.schiller.recording.iectest.cts.acquire.CTSTestRecordingService;
import ch.schiller.recording.ui.acquire.OnlineEcgView;
import ch.schiller.recording.ui.acquire.OnlineSingleLeadEcgView;
import ch.schiller.services.TaskScheduler;
import ch.schiller.services.datamanager.DataDevices;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.ui.FTDialog;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.WorkerStateEvent;
import javafx.css.PseudoClass;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;

public class PerformanceTestPage extends AbstractSettingsPage {
    /**
     * Toggled on resultLabel so the stylesheet can colour the outcome; after each finished run
     * exactly one of the two is set.
     */
    private static final PseudoClass SUCCESS_CLASS = PseudoClass.getPseudoClass("success");
    private static final PseudoClass FAILED_CLASS = PseudoClass.getPseudoClass("failed");
    private final CTSTestRecordingService recorderService;
    /**
     * Created at field initialisation so the constructor can already bind its FTP properties.
     */
    private final PerformanceTestUploadService uploadService = new PerformanceTestUploadService();

    /**
     * The page owns the FTP values: settings-tab fields bind to them in both directions and the
     * upload service follows them one way, so outside code sets them through the accessors below.
     */
    private final StringProperty ftpHost = new SimpleStringProperty();
    private final StringProperty ftpUser = new SimpleStringProperty();
    private final StringProperty ftpPassword = new SimpleStringProperty();
    /**
     * Forced to OFF while the page is shown and returned to its earlier value on hide; exposed so
     * the owner can bind it.
     */
    private final ObjectProperty<EPowerlineFilter> powerlineFilter = new SimpleObjectProperty<>(EPowerlineFilter.OFF);
    /**
     * Set only when a recording succeeds; reset and failed recordings leave the last published
     * result in place.
     */
    private final ObjectProperty<CTSRecordingResult> performanceTestResultProperty = new SimpleObjectProperty<>();
    /**
     * Both stay null until createSettingsPageNode has built the test tab; onDisplay and onHide use
     * ecgView without a null check.
     */
    private OnlineEcgView ecgView;
    private Label resultLabel;
    /**
     * Captured in onDisplay and written back in onHide; holds null until the first onDisplay.
     */
    private EPowerlineFilter previousPowerlineFilter;

    public PerformanceTestPage() {
        super(I18N.translate(PerformanceTestPage.class, "maintenance.ecg.performancetest.title"), null);

        recorderService = new CTSTestRecordingService();
        // The page sets this norm-data set once and never changes it, so every recording is
        // evaluated against the same reference.
        recorderService.normDataProperty().set(ECTSNormData.CAL20160);

        // One-way bindings: after this the upload service's FTP properties can no longer be set
        // directly, only through ftpHost, ftpUser and ftpPassword.
        uploadService.ftpServerProperty().bind(ftpHost);
        uploadService.ftpUsernameProperty().bind(ftpUser);
        uploadService.ftpPasswordProperty().bind(ftpPassword);
    }

    public ObjectProperty<CTSRecordingResult> performanceTestResultProperty() {
        return performanceTestResultProperty;
    }

    public StringProperty ftpHostProperty() {
        return ftpHost;
    }

    public StringProperty ftpUserProperty() {
        return ftpUser;
    }

    public StringProperty ftpPasswordProperty() {
        return ftpPassword;
    }

    public ObjectProperty<EPowerlineFilter> powerlineFilterProperty() {
        return powerlineFilter;
    }

    @Override
    public int getPosition() {
        return 300;
    }

    @Override
    public boolean isNeedsKeyboard() {
        // The settings tab has text and password fields that need typed input.
        return true;
    }

    @Override
    protected Node createSettingsPageNode() {
        // Ties the upload to the recorder's latest value, so after a reset the upload service sees
        // null as well.
        uploadService.testResultProperty().bind(recorderService.valueProperty());
        recorderService.setOnSucceeded(this::onRecgRecordingSucceeded);
        recorderService.setOnFailed(this::onRecgRecordingFailed);

        Tab testTab = new Tab(I18N.translate(PerformanceTestPage.class, "maintenance.ecg.performancetest.TestTab.Title"), createTestNode());
        Tab settingsTab = new Tab(I18N.translate(PerformanceTestPage.class, "maintenance.ecg.performancetest.SettingsTab.Title"), createSettingsNode());
        TabPane content = new TabPane(testTab, settingsTab);
        // Both tabs must stay available, so closing is switched off.
        content.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
        return content;
    }

    private Node createTestNode() {
        GridPane content = new GridPane();
        content.getStyleClass().add("performance-test-testtab");
        // Row 0 holds the growing ECG view, row 1 the test controls and row 2 the upload controls.
        addEcgView(content, 0);
        addTestExecutionControls(content, 1);
        addUploadControls(content, 2);
        return content;
    }

    private Node createSettingsNode() {
        GridPane content = new GridPane();
        content.getStyleClass().add("performance-test-settingstab");
        content.add(new Label(I18N.translate(PerformanceTestPage.class, "maintenance.ecg.performancetest.FTPServer")), 0, 0);
        TextField ftpServerField = new TextField();
        ftpServerField.textProperty().bindBidirectional(ftpHost);
        ftpServerField.getProperties().put("Text", Boolean.TRUE);
        // A span of Integer.MAX_VALUE is GridPane's REMAINING, so the field fills the row to the
        // right of its label.
        GridPane.setColumnSpan(ftpServerField, Integer.MAX_VALUE);
        content.add(ftpServerField, 1, 0);

        // User and password share row 1: user in column 1, password in column 2 stretching to the
        // row end.
        content.add(new Label(I18N.translate(PerformanceTestPage.class, "maintenance.ecg.performancetest.FTPUserAndPwd")), 0, 1);
        TextField ftpUserField = new TextField();
        ftpUserField.textProperty().bindBidirectional(ftpUser);
        ftpUserField.getProperties().put("Text", Boolean.TRUE);
        GridPane.setHgrow(ftpUserField, Priority.ALWAYS);
        content.add(ftpUserField, 1, 1);

        PasswordField ftpPasswordField = new PasswordField();
        ftpPasswordField.textProperty().bindBidirectional(ftpPassword);
        ftpPasswordField.getProperties().put("Text", Boolean.TRUE);
        GridPane.setHgrow(ftpPasswordField, Priority.ALWAYS);
        GridPane.setColumnSpan(ftpPasswordField, Integer.MAX_VALUE);
        content.add(ftpPasswordField, 2, 1);

        return content;
    }

    private void addEcgView(GridPane parent, int row) {
        ecgView = createEcgView();
        GridPane.setHgrow(ecgView, Priority.ALWAYS);
        GridPane.setVgrow(ecgView, Priority.ALWAYS);
        GridPane.setColumnSpan(ecgView, Integer.MAX_VALUE);
        GridPane.setFillWidth(ecgView, Boolean.TRUE);
        parent.add(ecgView, 0, row);
    }

    protected OnlineEcgView createEcgView() {
        OnlineSingleLeadEcgView view = new OnlineSingleLeadEcgView(EECGSignal.ECG_I);
        view.setLeadConfiguration(ELeadConfiguration.Standard12);
        view.setLeadOrder(ELeadOrder.STANDARD);
        view.getCurveGroup().setMmPerY(5.0);
        view.backgroundColorProperty().set(Color.BLACK);
        return view;
    }

    private void addTestExecutionControls(GridPane parent, int row) {
        Button button = new Button(I18N.translate(PerformanceTestPage.class, "maintenance.ecg.performancetest.StartTest"));
        button.setMinWidth(Region.USE_PREF_SIZE);
        // Disabled while a recording runs, which keeps a second start from interrupting it.
        button.disableProperty().bind(recorderService.runningProperty());
        button.setOnAction(event -> startPerformanceTest());
        parent.add(button, 0, row);

        Label statusLabel = new Label();
        // Status and result labels share column 1 with opposite visibility; managed follows
        // visible, so only the one shown takes layout space.
        statusLabel.visibleProperty().bind(recorderService.runningProperty());
        statusLabel.managedProperty().bind(statusLabel.visibleProperty());
        statusLabel.setMaxWidth(Integer.MAX_VALUE);
        statusLabel.setPrefWidth(Integer.MAX_VALUE);
        statusLabel.textProperty().bind(recorderService.messageProperty());
        GridPane.setHgrow(statusLabel, Priority.ALWAYS);
        GridPane.setValignment(statusLabel, VPos.CENTER);
        GridPane.setFillWidth(statusLabel, Boolean.TRUE);
        // Spans the remaining columns; while running, the details button is hidden and unmanaged,
        // so the status text can use its column too.
        parent.add(statusLabel, 1, row, Integer.MAX_VALUE, 1);

        resultLabel = new Label();
        resultLabel.getStyleClass().add("result");
        resultLabel.visibleProperty().bind(recorderService.runningProperty().not());
        resultLabel.managedProperty().bind(resultLabel.visibleProperty());
        resultLabel.setMaxWidth(Integer.MAX_VALUE);
        resultLabel.setMaxHeight(Integer.MAX_VALUE);
        GridPane.setHgrow(resultLabel, Priority.ALWAYS);
        GridPane.setValignment(resultLabel, VPos.CENTER);
        GridPane.setHalignment(resultLabel, HPos.CENTER);
        GridPane.setFillWidth(resultLabel, Boolean.TRUE);
        GridPane.setFillHeight(resultLabel, Boolean.TRUE);
        parent.add(resultLabel, 1, row);

        Button detailsButton = new Button(I18N.translate(PerformanceTestPage.class, "maintenance.ecg.performancetest.Details"));
        detailsButton.setOnAction(event -> showDetails());
        // Hidden while running or without a result, and disabled without one, so showDetails is
        // reached from the button only when a value exists.
        detailsButton.disableProperty().bind(recorderService.valueProperty().isNull());
        detailsButton.visibleProperty().bind(recorderService.valueProperty().isNotNull().and(recorderService.runningProperty().not()));
        detailsButton.managedProperty().bind(detailsButton.visibleProperty());
        detailsButton.setMaxWidth(Integer.MAX_VALUE);
        GridPane.setHgrow(detailsButton, Priority.ALWAYS);
        parent.add(detailsButton, 2, row);
    }

    private void addUploadControls(GridPane parent, int row) {
        Button upload = new Button(I18N.translate(PerformanceTestPage.class, "maintenance.ecg.performancetest.Upload"));
        // Enabled only with a non-empty server (isEmpty treats null as empty), an existing test
        // result, and no upload already running.
        upload.disableProperty().bind(uploadService.ftpServerProperty().isEmpty().or(recorderService.valueProperty().isNull()).or(uploadService.runningProperty()));
        upload.setMaxWidth(Integer.MAX_VALUE);
        upload.setOnAction(event -> uploadReport());
        parent.add(upload, 0, row);

        Label uploadProgress = new Label();
        GridPane.setHgrow(uploadProgress, Priority.ALWAYS);
        GridPane.setColumnSpan(uploadProgress, Integer.MAX_VALUE);
        uploadProgress.textProperty().bind(uploadService.messageProperty());
        parent.add(uploadProgress, 1, row, Integer.MAX_VALUE, 1);
    }

    private void onRecgRecordingSucceeded(WorkerStateEvent event) {
        // The success handler relies on the recorder having produced a non-null result.
        boolean valid = recorderService.getValue().isResultValid();
        performanceTestResultProperty.set(recorderService.getValue());

        // For a valid result the label reads "TEST SUCCEEDED" with success set and failed cleared;
        // otherwise "TEST FAILED" with the reverse.
        resultLabel.setText("TEST " + (valid ? "SUCCEEDED" : "FAILED"));
        resultLabel.pseudoClassStateChanged(FAILED_CLASS, !valid);
        resultLabel.pseudoClassStateChanged(SUCCESS_CLASS, valid);
    }

    private void onRecgRecordingFailed(WorkerStateEvent event) {
        // A failed recording publishes no result, so performanceTestResultProperty keeps whatever
        // it held before.
        resultLabel.setText("TEST ERROR");
        resultLabel.pseudoClassStateChanged(FAILED_CLASS, true);
        resultLabel.pseudoClassStateChanged(SUCCESS_CLASS, false);
    }

    private void showDetails() {
        // Builds a fresh view on each call from the recorder's current value.
        PerformanceTestResultView resultView = new PerformanceTestResultView();
        resultView.setCTSWaveFormTest(recorderService.getValue());
        resultView.setPrefWidth(900);
        resultView.setPrefHeight(520);
        FTDialog resultDialog = new FTDialog(resultView, "CtsWaveFormResultDialog");
        resultDialog.getDialogPane().getButtonTypes().add(ButtonType.OK);
        resultDialog.show();
    }

    /**
     * May be called before the page node exists; resultLabel is null until createSettingsPageNode
     * has run.
     */
    public void reset() {
        if (resultLabel != null) {
            resultLabel.setText(null);
        }
        // Resetting both services clears their values, which through the bindings hides the
        // details button and disables upload.
        recorderService.reset();
        uploadService.reset();
    }

    @Override
    public void onDisplay() {
        // Save before forcing OFF, so onHide can put the user's choice back.
        previousPowerlineFilter = powerlineFilter.get();
        powerlineFilter.set(EPowerlineFilter.OFF);
        // The display filter is switched off too, so the live view shows the unfiltered signal
        // during the test.
        DataDevices.getInstance().displayFilterProperty().set(EApplicableFilter.OFF);
        super.onDisplay();
        // Device start goes through the scheduler's sequential queue, as does the StopDevicesTask
        // submitted in onHide.
        DataDevices.StartDevicesTask deviceStart = new DataDevices.StartDevicesTask(true, ServiceLookup.lookup(IRhythmEcgDeviceFactory.class).createRhythmEcgDevice(), ELeadConfiguration.Standard12);
        // The amplifier type is known only once the device has started; it stays null if no ECG
        // device is present.
        deviceStart.setOnSucceeded(event -> recorderService.amplifierTypeProperty().set(getAmplifierType()));
        TaskScheduler.getInstance().submitSequentialTask(deviceStart);

        // Requires ecgView, so the page node must exist before the page is displayed.
        ecgView.reset();
        ecgView.onResume();
        ecgView.start();
        DataDevices.getInstance().addVisualisationListener(ecgView.getSampleListener());
    }

    @Override
    public void onHide() {
        super.onHide();
        // The sample listener is detached first so the view receives no samples after it is
        // stopped.
        DataDevices.getInstance().removeVisualisationListener(ecgView.getSampleListener());
        ecgView.stop();
        ecgView.onPause();
        TaskScheduler.getInstance().submitSequentialTask(new DataDevices.StopDevicesTask());
        // Restores the value saved in onDisplay; the display filter set to OFF there is not
        // changed here.
        powerlineFilter.set(previousPowerlineFilter);
        // Leaving the page cancels any recording or upload still in progress.
        recorderService.cancel();
        uploadService.cancel();
    }

    public void startPerformanceTest() {
        // restart rather than start, so a test that already finished can be run again from the
        // same service.
        recorderService.restart();
    }

    /**
     * Read-only so callers can observe a running test but not change the flag.
     */
    public ReadOnlyBooleanProperty performanceTestRunningProperty() {
        return recorderService.runningProperty();
    }

    public void uploadReport() {
        IDeviceInfo deviceInfo = ServiceLookup.lookup(IDeviceInfo.class);
        // A missing or invalid result is labelled FAILED; only a valid result gives OK.
        String state = (recorderService.getValue() == null || !recorderService.getValue().isResultValid()) ? "FAILED" : "OK";
        String serialNr = deviceInfo.getSerialNumber() != null ? deviceInfo.getSerialNumber().getAsString() : "noserial";
        // The timestamp is local time from the system default zone; for serial SN1 and a valid
        // result the name has the form SN1_yyyyMMdd_HHmmss_OK.pdf, and without a serial number it
        // starts with noserial.
        String fileName = String.format("%s_%s_%s.pdf", serialNr, ZonedDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss")), state);
        // The file name must be set before restart so the new upload run picks it up.
        uploadService.fileNameProperty().set(fileName);
        uploadService.restart();
    }

    private EAmplifierType getAmplifierType() {
        // Null when no ECG device is set, for example if the device start has not succeeded.
        if (DataDevices.getInstance().getEcgDevice() == null) {
            return null;
        }
        return DataDevices.getInstance().getEcgDevice().getAmplifierType();
    }
}
