// Host stand-in: an action of a settings page, shown by the host as a button below the page
// (text, position, visible and disabled state); fire() runs its handler.
package ch.schiller.ui.workflow;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;

public class ActivityAction {

    private final String id;
    private final EventHandler<ActionEvent> handler;
    private final StringProperty text = new SimpleStringProperty();
    private final BooleanProperty visible = new SimpleBooleanProperty(true);
    private final BooleanProperty disabled = new SimpleBooleanProperty(false);
    private int position;

    public ActivityAction(String id, String text, Node graphic, EventHandler<ActionEvent> handler) {
        this.id = id;
        this.handler = handler;
        this.text.set(text);
    }

    public String getId() {
        return id;
    }

    public StringProperty textProperty() {
        return text;
    }

    public BooleanProperty visibleProperty() {
        return visible;
    }

    public BooleanProperty disabledProperty() {
        return disabled;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** The host marks the default action; this stand-in does not. */
    public void setDefaultAction(boolean defaultAction) {
    }

    /** Runs the action as a click on its button would; a disabled action does nothing. */
    public void fire() {
        if (!disabled.get()) {
            handle(new ActionEvent(this, null));
        }
    }

    protected void handle(ActionEvent event) {
        if (handler != null) {
            handler.handle(event);
        }
    }
}
