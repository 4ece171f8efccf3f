// Host stand-in: a combo box choosing one of the sub-folders of a base folder (e.g. the USB
// mounts); the folders are scanned again each time the list opens.
package ch.schiller.fx.components;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.scene.control.ComboBox;
import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DirectorySelectionComboBox extends ComboBox<Path> {

    private static final Logger LOG = LoggerFactory.getLogger(DirectorySelectionComboBox.class);

    private final Path base;

    public DirectorySelectionComboBox(Path base) {
        this.base = base;
        setMaxWidth(Double.MAX_VALUE);
        setConverter(new StringConverter<>() {
            @Override
            public String toString(Path path) {
                return path == null ? "" : path.getFileName().toString();
            }

            @Override
            public Path fromString(String name) {
                return name == null || name.isEmpty() ? null : base.resolve(name);
            }
        });
        setOnShowing(e -> rescan());
        rescan();
    }

    public ReadOnlyObjectProperty<Path> exportPathProperty() {
        return getSelectionModel().selectedItemProperty();
    }

    private void rescan() {
        Path selected = getValue();
        List<Path> folders = subFolders(base);
        getItems().setAll(folders);
        if (folders.contains(selected)) {
            getSelectionModel().select(selected);
        } else if (!folders.isEmpty()) {
            getSelectionModel().select(0);
        }
    }

    /** The sub-folders of the base, sorted by name; none when the base cannot be read. */
    static List<Path> subFolders(Path base) {
        try (Stream<Path> entries = Files.list(base)) {
            return entries.filter(Files::isDirectory).sorted().toList();
        } catch (IOException e) {
            LOG.warn("Cannot list {}: {}", base, e.toString());
            return new ArrayList<>();
        }
    }
}
