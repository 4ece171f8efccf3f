// Host stand-in: the host's dialog, an Alert whose id goes on the dialog pane.
package ch.schiller.ui;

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
    }

    public FTDialog(Node content, String id) {
        super(AlertType.NONE);
        setHeaderText(null);
        getDialogPane().setContent(content);
        getDialogPane().setId(id);
    }

    public void addButton(ButtonType type, String id) {
        getDialogPane().getButtonTypes().add(type);
        getDialogPane().lookupButton(type).setId(id);
    }

    public Optional<ButtonType> showDialogAndWait() {
        return showAndWait();
    }
}
