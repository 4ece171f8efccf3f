// Host stand-in: the host's property helpers.
package ch.schiller.commons.fx;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;

public final class PropertyUtils {

    private PropertyUtils() {
    }

    /** A property that mirrors the source's value, changed only on the FX application thread. */
    public static <T> ReadOnlyObjectProperty<T> toFxThreadProperty(ObservableValue<T> source) {
        SimpleObjectProperty<T> mirror = new SimpleObjectProperty<>(source.getValue());
        source.addListener((obs, old, value) -> {
            if (Platform.isFxApplicationThread()) {
                mirror.set(value);
            } else {
                Platform.runLater(() -> mirror.set(source.getValue()));
            }
        });
        return mirror;
    }
}
