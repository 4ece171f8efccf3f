// Host stand-in: the host's binding helpers.
package ch.schiller.fx.components;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.value.ObservableValue;
import javafx.util.StringConverter;

public final class FTBindings {

    private FTBindings() {
    }

    /** Binds the text to the source's value as the converter shows it. */
    public static <T> void bind(Property<String> text, ObservableValue<? extends T> source, StringConverter<T> converter) {
        text.bind(Bindings.createStringBinding(() -> converter.toString(source.getValue()), source));
    }
}
