/*
 * A settings page that runs read and write tests against a directory picked under the given mount
 * path and shows their output in a log area. createSettingsPageNode builds the log area, points
 * both services at it and binds their path to usbPath, then calls initActions, which creates the
 * directory selector that usbPath follows. selectUsbAction is only created in initActions, so
 * onDisplay and onHide depend on createSettingsPageNode having run first. Read and write each
 * clear the log and restart their service, and all three actions are disabled while either service
 * runs.
 */
package ch.schiller.maintenance;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.CycleDirectoriesAction;
import ch.schiller.maintenance.service.ReadDummyFilesService;
import ch.schiller.maintenance.service.WriteDummyFileService;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;
import ch.schiller.ui.workflow.ActivityAction;

import java.nio.file.Path;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class UsbPerformanceTestPage extends AbstractSettingsPage {
    private TextArea logTextArea;
    private final ReadDummyFilesService readService = new ReadDummyFilesService();
    private final WriteDummyFileService writeService = new WriteDummyFileService();
    /**
     * Bound in initActions to the selector's value, so it is null until a directory is chosen, and
     * the read and write actions stay disabled while it is null.
     */
    private final ObjectProperty<Path> usbPath = new SimpleObjectProperty<>();
    private CycleDirectoriesAction selectUsbAction;
    private final Path usbMountPath;

    /**
     * @param usbMountPath the directory where the usb devices are mounted in the file system
     */
    public UsbPerformanceTestPage(Path usbMountPath) {
        super(I18N.translate(UsbPerformanceTestPage.class, "maintenance.connectivity.usbtest.title"), null);
        this.usbMountPath = usbMountPath;
    }

    @Override
    protected Node createSettingsPageNode() {
        final SettingPaneBuilder builder = new SettingPaneBuilder(lockedProperty());
        Label info = builder.createLabel(I18N.translate(UsbPerformanceTestPage.class, "maintenance.connectivity.usbtest.info"));
        info.getStyleClass().add("input-label");
        info.setWrapText(true);

        // Each append scrolls to the bottom, and Double.MAX_VALUE scrolls as far as the content
        // allows, so the newest service output stays visible.
        logTextArea = new TextArea() {
            @Override
            public void appendText(String text) {
                super.appendText(text);
                setScrollTop(Double.MAX_VALUE);
            }
        };
        logTextArea.setEditable(false);
        logTextArea.getStyleClass().add("usb-performance-log-textarea");

        // The failure handler reads the exception from the service itself and appends its message
        // to the log, so the log is the only place a failed read shows up.
        readService.setOnFailed(event -> logTextArea.appendText(
                I18N.translate(UsbPerformanceTestPage.class, "UsbPerformanceTestPage.ErrorReading", readService.getException().getMessage())
        ));
        readService.textAreaProperty().set(logTextArea);
        // Binding rather than setting keeps the service path in step with whichever directory the
        // selector shows at the moment the test restarts.
        readService.sourcePathProperty().bind(usbPath);
        // Write failures are logged like read failures, with their own translated message.
        writeService.setOnFailed(event -> logTextArea.appendText(
                I18N.translate(UsbPerformanceTestPage.class, "UsbPerformanceTestPage.ErrorWriting", writeService.getException().getMessage())
        ));
        writeService.textAreaProperty().set(logTextArea);
        writeService.targetPathProperty().bind(usbPath);

        builder.addNodes(info);
        builder.addNodes(logTextArea);
        GridPane.setVgrow(logTextArea, Priority.ALWAYS);

        initActions();
        return builder.build();
    }

    @Override
    public void onDisplay() {
        selectUsbAction.onResume();
    }

    @Override
    public void onHide() {
        selectUsbAction.onPause();
    }

    @Override
    public int getPosition() {
        return 300;
    }

    private void initActions() {
        selectUsbAction = new CycleDirectoriesAction(usbMountPath);
        selectUsbAction.setPosition(3);
        // usbPath is bound here, after the services were bound to it, so the whole chain runs from
        // selector to usbPath to service path.
        usbPath.bind(selectUsbAction.valueProperty());
        // The selector is locked while either test runs, so the directory cannot change under a
        // running service.
        selectUsbAction.disabledProperty().bind(readService.runningProperty().or(writeService.runningProperty()));

        ActivityAction readAction = new ActivityAction(
                "ReadFromUsb",
                I18N.translate(UsbPerformanceTestPage.class, "maintenance.connectivity.usbtest.readaction"),
                null,
                event -> read()
        );
        readAction.setPosition(4);
        // Both running states are checked, so these actions cannot start a read while a write
        // runs, or the other way round, and nothing starts without a directory.
        readAction.disabledProperty().bind(readService.runningProperty().or(writeService.runningProperty()).or(usbPath.isNull()));

        ActivityAction writeAction = new ActivityAction(
                "WriteToUsb",
                I18N.translate(UsbPerformanceTestPage.class, "maintenance.connectivity.usbtest.writeaction"),
                null,
                event -> write()
        );
        writeAction.setPosition(5);
        writeAction.disabledProperty().bind(readService.runningProperty().or(writeService.runningProperty()).or(usbPath.isNull()));

        getSettingsActions().add(selectUsbAction);
        getSettingsActions().add(readAction);
        getSettingsActions().add(writeAction);

    }

    private void read() {
        // The log is cleared before restart, so output from an earlier run is not mixed with the
        // new one; restart resets the service and starts it again.
        logTextArea.clear();
        readService.restart();
    }

    private void write() {
        logTextArea.clear();
        writeService.restart();
    }
}
