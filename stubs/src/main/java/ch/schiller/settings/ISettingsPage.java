// Host stand-in: a page of the host's settings window (title, node, actions, order, display
// callbacks).
package ch.schiller.settings;

import ch.schiller.ui.workflow.ActivityAction;

import javafx.beans.property.BooleanProperty;
import javafx.collections.ObservableList;
import javafx.scene.Node;

public interface ISettingsPage {

    String getTitle();

    Node getPage();

    ObservableList<ActivityAction> getSettingsActions();

    BooleanProperty lockedProperty();

    int getPosition();

    boolean isNeedsKeyboard();

    void onDisplay();

    void onHide();
}
