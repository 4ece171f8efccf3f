// Host stand-in: an action that cycles through the sub-folders of a base folder (e.g. the USB
// mounts); the folders are scanned again on onResume.
package ch.schiller.fx.components;

import ch.schiller.ui.workflow.ValueCycleActivityAction;

import java.nio.file.Path;
import java.util.List;

import javafx.util.StringConverter;

public class CycleDirectoriesAction extends ValueCycleActivityAction<Path> {

    private final Path base;

    public CycleDirectoriesAction(Path base) {
        super(new StringConverter<>() {
            @Override
            public String toString(Path path) {
                return path == null ? "-" : path.getFileName().toString();
            }

            @Override
            public Path fromString(String name) {
                return name == null || "-".equals(name) ? null : base.resolve(name);
            }
        }, null, List.of());
        this.base = base;
        rescan();
    }

    public void onResume() {
        rescan();
    }

    public void onPause() {
        // nothing is watched between resumes
    }

    private void rescan() {
        List<Path> folders = DirectorySelectionComboBox.subFolders(base);
        getValues().setAll(folders);
        if (!folders.contains(valueProperty().get())) {
            valueProperty().set(folders.isEmpty() ? null : folders.get(0));
        }
    }
}
