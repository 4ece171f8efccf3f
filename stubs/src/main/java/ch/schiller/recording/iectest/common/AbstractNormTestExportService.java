// Host stand-in: the common part of the norm test exports: the results, the target folder, and a
// task that writes them there; the value is the written path.
package ch.schiller.recording.iectest.common;

import ch.schiller.recording.iectest.cts.CTSRecordingResult;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

public abstract class AbstractNormTestExportService extends Service<Path> {

    private final ObjectProperty<Path> exportPath = new SimpleObjectProperty<>(this, "exportPath");
    private final ObservableList<CTSRecordingResult> results = FXCollections.observableArrayList();
    /** Starts the file name (CTS, CSE, ...). */
    protected final String prefix;

    protected AbstractNormTestExportService(final String prefix) {
        this.prefix = prefix;
    }

    public ObjectProperty<Path> exportPathProperty() {
        return exportPath;
    }

    public ObservableList<CTSRecordingResult> getResults() {
        return results;
    }

    public void setResults(final List<CTSRecordingResult> newResults) {
        results.setAll(newResults);
    }

    /**
     * Writes the results below the folder.
     *
     * @param baseName
     *            file name without extension, unique per export
     * @return the written file or folder
     */
    protected abstract Path write(Path folder, String baseName, List<CTSRecordingResult> results) throws IOException;

    @Override
    protected Task<Path> createTask() {
        final Path folder = exportPath.get();
        final List<CTSRecordingResult> data = new ArrayList<>(results);
        final String baseName = prefix + "_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"));
        return new Task<>() {
            @Override
            protected Path call() throws Exception {
                if (folder == null || !Files.isDirectory(folder)) {
                    throw new IOException("No export folder: " + folder);
                }
                if (data.isEmpty()) {
                    throw new IOException("No results to export");
                }
                return write(folder, baseName, data);
            }
        };
    }
}
