/*
 * Measures raw read throughput for the files directly inside a directory and reports every step
 * into a TextArea. The task first asks the platform to drop OS caches so that reads hit the
 * device. It then collects the non-directory entries, copies each one into a discarding stream,
 * and finally prints the total time and the average speed. Both the path and the TextArea are
 * taken from the properties when createTask runs.
 */
package ch.schiller.maintenance.service;

import ch.schiller.commons.io.NullOutputStream;
import ch.schiller.commons.platform.PlatformUtils;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.scene.control.TextArea;

public final class ReadDummyFilesService extends Service<Void> {

    private final ObjectProperty<Path> sourcePathProperty = new SimpleObjectProperty<>();
    private final ObjectProperty<TextArea> textAreaProperty = new SimpleObjectProperty<>();

    public ObjectProperty<Path> sourcePathProperty() {
        return sourcePathProperty;
    }

    public ObjectProperty<TextArea> textAreaProperty() {
        return textAreaProperty;
    }

    @Override
    protected Task<Void> createTask() {
        return new ReadUsbFilesTask(sourcePathProperty.get(), textAreaProperty.get());
    }

    private static final class ReadUsbFilesTask extends Task<Void> {

        private final TextArea textArea;
        private final Path sourcePath;

        public ReadUsbFilesTask(final Path sourcePath, final TextArea textArea) {
            this.textArea = textArea;
            this.sourcePath = sourcePath;
        }

        @Override
        protected Void call() throws Exception {
            appendText("Clearing OS caches...");
            // A failure is only reported and the reading goes on anyway, so the timings may
            // include cached data.
            if (!PlatformUtils.clearOSCaches()) {
                appendText("FAILED!\n");
            } else {
                appendText("DONE\n");
            }
            Set<Path> paths = collectFiles();
            if (paths.isEmpty()) {
                appendText("No files found\n");
            } else {
                appendText("Start reading %d files...\n", paths.size());
                long start = System.currentTimeMillis();
                long byteCount = 0;
                // Files come in HashSet order, which has no fixed sequence. An IOException from
                // readFile ends the task as failed.
                for (final Path path : paths) {
                    byteCount += readFile(path);
                }
                long duration = System.currentTimeMillis() - start;
                // byteCount/duration gives bytes per millisecond, and multiplying by 1000/1024
                // turns that into KB per second, hence the division by 1.024. For example,
                // 10,240,000 bytes in 1,000 ms gives 10,000.
                long averageInKB = (long) (byteCount / 1.024 / duration);
                appendText("Read %s files in %s ms with average speed of %s KB per second\n", paths.size(), duration, averageInKB);
            }
            return null;
        }

        private Set<Path> collectFiles() {
            Set<Path> files = new HashSet<>();
            // Only the top level is listed: subdirectories are skipped, not descended into.
            DirectoryStream.Filter<Path> filter = path -> !Files.isDirectory(path);
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(sourcePath, filter)) {
                stream.forEach(files::add);
            } catch (IOException ioe) {
                appendText("Error reading files from USB mount: %s\n", ioe.getMessage());
            }
            return files;
        }

        private long readFile(final Path inputFile) throws IOException {
            long fileStart = System.currentTimeMillis();
            long byteCount = Files.copy(inputFile, new NullOutputStream());
            long duration = System.currentTimeMillis() - fileStart;
            appendText("Read file %s with %s bytes in %s ms\n", inputFile.toAbsolutePath().toString(), byteCount, duration);
            return byteCount;
        }

        /**
         * Both the formatting and the append run on the JavaFX Application Thread via runLater,
         * because the TextArea may only be changed there. Messages appear asynchronously but in
         * the order they were posted.
         */
        private void appendText(final String text, Object... formatParams) {
            Platform.runLater(() -> textArea.appendText(String.format(text, formatParams)));
        }
    }
}
