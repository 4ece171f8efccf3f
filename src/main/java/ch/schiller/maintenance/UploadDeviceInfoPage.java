/*
 * Page that sends device information to a test server whose base URL the user can edit.
 * createSettingsPageNode creates the upload service, registers the upload action and lays out the
 * URL field plus a label that mirrors the service's message. Uploading parses the URL; on failure
 * it shows an error and stops, otherwise it sets the service's base URI and restarts it.
 */
package ch.schiller.maintenance;

import ch.schiller.commons.I18N;
import ch.schiller.services.info.UploadDeviceInfoService;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.workflow.ActivityAction;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("squid:S3740")
public final class UploadDeviceInfoPage extends AbstractSettingsPage {

    private static final Logger LOG = LoggerFactory.getLogger(UploadDeviceInfoPage.class);

    /**
     * Preset server URL; the text field edits it through a bidirectional binding.
     */
    private final StringProperty hostProperty = new SimpleStringProperty("http://endtest-server.example:33511/webservice");

    /**
     * Null until createSettingsPageNode creates it; the upload action and the progress label both
     * use this instance.
     */
    private UploadDeviceInfoService uploadDeviceInfoService;

    public UploadDeviceInfoPage() {
        super(I18N.translate(UploadDeviceInfoPage.class, "maintenance.system.uploadDeviceInfo.title"), null);

    }

    @Override
    public int getPosition() {
        return 100;
    }

    @Override
    public boolean isNeedsKeyboard() {
        return true;
    }

    @Override
    protected Node createSettingsPageNode() {
        // Must come before createContent, which binds the progress label to this service's message
        // property.
        uploadDeviceInfoService = new UploadDeviceInfoService();
        createActions();
        SettingPaneBuilder builder = new SettingPaneBuilder(lockedProperty());
        createContent(builder);
        return builder.build();
    }

    private void createContent(SettingPaneBuilder builder) {
        TextField hostField = new TextField();
        hostField.getProperties().put("Text", Boolean.TRUE);
        hostField.textProperty().bindBidirectional(hostProperty);

        Label progressField = new Label();
        // Shows the service's current status message as the upload progresses.
        progressField.textProperty().bind(uploadDeviceInfoService.messageProperty());

        builder
                .setCssStyleClassForComponents("info-text-label")
                .addTextNodes(I18N.translate(UploadDeviceInfoPage.class, "maintenance.system.uploadDeviceInfo.endtestserver"))
                .setCssStyleClassForComponents(null)
                .addLabeledRow(I18N.translate(UploadDeviceInfoPage.class, "maintenance.system.uploadDeviceInfo.endtestserver.url"), hostField)
                .addNodes(progressField);
    }


    private void createActions() {
        ActivityAction uploadAction = new ActivityAction("UploadDeviceInfo",
                I18N.translate(UploadDeviceInfoPage.class, "maintenance.system.uploadDeviceInfo.button.text"), null, e -> uploadDeviceInfo());
        uploadAction.setDefaultAction(true);
        uploadAction.setPosition(5);
        getSettingsActions().add(uploadAction);
    }

    private URI getServerURI() {
        try {
            // URL rejects a missing or unknown protocol, and toURI then rejects characters a URI
            // forbids, e.g. a path containing a space passes the first step but fails the second.
            return new URL(hostProperty.get()).toURI();
        } catch (MalformedURLException | URISyntaxException ex) {
            LOG.error("Invalid end server URL key", ex);
            Dialogs.showError("Invalid Server URL", "Provided host/port does not represent a valid URL", "ServerUrlErrorDialog");
        }
        // Null tells the caller the URL was invalid and the error was already shown.
        return null;
    }


    private void uploadDeviceInfo() {
        // The URI is null after an invalid URL, which has already shown its error.
        // Calling restart also allows repeated uploads with the same service.
        URI serverURI = getServerURI();
        if (serverURI == null) {
            return;
        }
        uploadDeviceInfoService.setServerBaseUri(serverURI);
        // Nothing disables the action while an upload runs, so a second press cancels the running
        // upload and starts a new one.
        uploadDeviceInfoService.restart();
    }

}
