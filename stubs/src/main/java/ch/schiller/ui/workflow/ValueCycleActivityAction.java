// Host stand-in: an action that steps through a list of values on each fire; its text shows the
// current value through the converter.
package ch.schiller.ui.workflow;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.util.StringConverter;

public class ValueCycleActivityAction<T> extends ActivityAction {

    private final ObjectProperty<T> value = new SimpleObjectProperty<>();
    private final ObservableList<T> values = FXCollections.observableArrayList();

    public ValueCycleActivityAction(StringConverter<T> converter, T initialValue, List<T> values) {
        super(null, null, null, null);
        this.values.setAll(values);
        this.value.set(initialValue);
        textProperty().bind(Bindings.createStringBinding(() -> converter.toString(value.get()), value));
    }

    public ObjectProperty<T> valueProperty() {
        return value;
    }

    public ObservableList<T> getValues() {
        return values;
    }

    @Override
    protected void handle(ActionEvent event) {
        if (!values.isEmpty()) {
            value.set(values.get((values.indexOf(value.get()) + 1) % values.size()));
        }
    }
}
