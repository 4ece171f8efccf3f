/*
 * Shows one checkbox bound to a ChangeWifiDebugFlagService's debug flag, a label with the
 * service's log file path, and an Apply action that restarts the service and shows a progress
 * dialog for it. The log path is fixed in the constructor. A failed run shows an error dialog
 * carrying the exception message. Apply is disabled while the service runs, so it cannot be
 * started again from the page mid-run.
 */
package ch.schiller.maintenance;

import ch.schiller.commons.I18N;
import ch.schiller.maintenance.service.ChangeWifiDebugFlagService;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.workflow.ActivityAction;

import java.nio.file.Path;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;

/**
 * Maintenance page that switches the debug logging of the WLAN services on or off.
 */
public final class WifiDebugPage extends AbstractSettingsPage {

    /**
     * One service per page; the checkbox, the log label and the Apply action all read or drive it.
     */
    private final ChangeWifiDebugFlagService debugFlagService = new ChangeWifiDebugFlagService();

    /**
     * @param debugLogPath the file the WLAN supplicant logs to while debugging is on
     */
    public WifiDebugPage(final Path debugLogPath) {
        super(I18N.translate(WifiDebugPage.class, "maintenance.connectivity.wifidebug.title"), null);
        // This is set before any node is built, so the log file label shows this path.
        debugFlagService.debugLogFileProperty().set(debugLogPath);
        // The error dialog is shown after each failed run. Its message uses
        // getException().getMessage(), which is null for exceptions built without a message.
        debugFlagService.setOnFailed(e -> Dialogs.showError(
                I18N.translate(WifiDebugPage.class, "maintenance.connectivity.wifidebug.failed.title"),
                I18N.translate(WifiDebugPage.class, "maintenance.connectivity.wifidebug.failed.message",
                        debugFlagService.getException().getMessage()),
                "ChangeWifiDebugFlagErrorDialog"));
    }

    @Override
    public int getPosition() {
        return 500;
    }

    @Override
    protected Node createSettingsPageNode() {
        final SettingPaneBuilder builder = new SettingPaneBuilder(lockedProperty());
        final CheckBox debugFlag = new CheckBox();
        // Bidirectional: the checkbox starts from the service flag, and ticking it only changes
        // the flag. Nothing reaches the WLAN services until Apply runs the service.
        debugFlag.selectedProperty().bindBidirectional(debugFlagService.debugFlagProperty());
        builder.addLabeledRow(I18N.translate(WifiDebugPage.class, "maintenance.connectivity.wifidebug.debugflag"), debugFlag);
        // The label text is read once, when the node is built; String.valueOf turns a null path
        // into the text "null".
        builder.addLabeledRow(I18N.translate(WifiDebugPage.class, "maintenance.connectivity.wifidebug.logfile"),
                builder.createLabel(String.valueOf(debugFlagService.debugLogFileProperty().get())));

        final ActivityAction applyAction = new ActivityAction("ApplyWifiDebugFlag",
                I18N.translate(WifiDebugPage.class, "maintenance.connectivity.wifidebug.apply"), null, e -> apply());
        applyAction.setPosition(5);
        applyAction.setDefaultAction(true);
        applyAction.disabledProperty().bind(debugFlagService.runningProperty());
        getSettingsActions().add(applyAction);
        return builder.build();
    }

    private void apply() {
        // restart resets the service and starts it again, so Apply also works after an earlier
        // success or failure.
        debugFlagService.restart();
        Dialogs.showProgress(debugFlagService, "ChangeWifiDebugFlagProgress");
    }
}
