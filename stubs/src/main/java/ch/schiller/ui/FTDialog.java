// Host stand-in: the host's dialog, an Alert whose id goes on the dialog pane; it carries the
// application window's stylesheets.
package ch.schiller.ui;

import ch.schiller.commons.lookup.ServiceLookup;

import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

public class FTDialog extends Alert {

    public FTDialog(String title, String contentText, AlertType type, String id) {
        super(type);
        setTitle(title);
        setHeaderText(null);
        setContentText(contentText);
        getDialogPane().setId(id);
        useWindowStyle();
    }

    public FTDialog(Node content, String id) {
        super(AlertType.NONE);
        setHeaderText(null);
        getDialogPane().setContent(content);
        getDialogPane().setId(id);
        useWindowStyle();
    }

    private void useWindowStyle() {
        ServiceLookup.lookupOptional(IApplicationWindow.class)
                .ifPresent(window -> getDialogPane().getStylesheets().setAll(window.getScene().getStylesheets()));
    }

    public void addButton(ButtonType type, String id) {
        getDialogPane().getButtonTypes().add(type);
        getDialogPane().lookupButton(type).setId(id);
    }

    public Optional<ButtonType> showDialogAndWait() {
        return showAndWait();
    }
}
