// Host stand-in: base of the host's settings pages. The node is built on the first getPage();
// bindWhenDisplayed bindings hold only between onDisplay and onHide.
package ch.schiller.settings;

import ch.schiller.ui.workflow.ActivityAction;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;

public abstract class AbstractSettingsPage implements ISettingsPage {

    private final String title;
    private final ObservableList<ActivityAction> settingsActions = FXCollections.observableArrayList();
    private final BooleanProperty locked = new SimpleBooleanProperty(false);
    private final List<DisplayBinding<?>> displayBindings = new ArrayList<>();
    private boolean displayed;
    private Node page;

    /**
     * @param graphic the host's page graphic; the pages pass none and the stand-in does not show it
     */
    protected AbstractSettingsPage(String title, Node graphic) {
        this.title = title;
    }

    protected abstract Node createSettingsPageNode();

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public final Node getPage() {
        if (page == null) {
            page = createSettingsPageNode();
        }
        return page;
    }

    @Override
    public ObservableList<ActivityAction> getSettingsActions() {
        return settingsActions;
    }

    @Override
    public BooleanProperty lockedProperty() {
        return locked;
    }

    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public boolean isNeedsKeyboard() {
        return false;
    }

    @Override
    public void onDisplay() {
        displayed = true;
        displayBindings.forEach(DisplayBinding::bind);
    }

    @Override
    public void onHide() {
        displayed = false;
        displayBindings.forEach(DisplayBinding::unbind);
    }

    protected <T> void bindWhenDisplayed(Property<T> target, ObservableValue<? extends T> source) {
        DisplayBinding<T> binding = new DisplayBinding<>(target, source);
        displayBindings.add(binding);
        if (displayed) {
            binding.bind();
        }
    }

    private record DisplayBinding<T>(Property<T> target, ObservableValue<? extends T> source) {
        void bind() {
            target.bind(source);
        }

        void unbind() {
            target.unbind();
        }
    }
}
