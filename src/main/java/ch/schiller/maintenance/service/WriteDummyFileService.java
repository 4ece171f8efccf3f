/*
 * Measures write speed to a target directory by writing about 100 MiB of generated bytes into a
 * new randomly named file and timing it. Callers set the target path and a TextArea before
 * starting; each task copies both and posts its progress messages to the TextArea on the FX
 * thread. The OS caches are cleared first and the disk cache is flushed before timing ends, so the
 * result reflects actual writing rather than buffering.
 */
package ch.schiller.maintenance.service;

import ch.schiller.commons.platform.PlatformUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.UUID;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.scene.control.TextArea;

public final class WriteDummyFileService extends Service<Void> {

    /**
     * 100 * 1024 * 1024 = 104857600 bytes; the L suffix makes the product a long.
     */
    private static final long NUMBER_OF_BYTES_TO_WRITE = 100 * 1024 * 1024L;

    private final ObjectProperty<Path> targetPathProperty = new SimpleObjectProperty<>();
    private final ObjectProperty<TextArea> textAreaProperty = new SimpleObjectProperty<>();

    public ObjectProperty<Path> targetPathProperty() {
        return targetPathProperty;
    }

    public ObjectProperty<TextArea> textAreaProperty() {
        return textAreaProperty;
    }

    @Override
    protected Task<Void> createTask() {
        // Both properties must be set before start, since the task constructor rejects null with
        // NullPointerException.
        return new WriteUsbFilesTask(targetPathProperty.get(), textAreaProperty.get());
    }

    private static final class WriteUsbFilesTask extends Task<Void> {

        /**
         * The write loop stops only after reaching the target, so it writes whole payloads: 12952
         * writes of 8096 bytes give 104859392 bytes, slightly above the target.
         */
        private static final int PAYLOAD_SIZE = 8096;
        private final Path targetPath;
        private final TextArea textArea;

        public WriteUsbFilesTask(Path targetPath, TextArea textArea) {
            this.targetPath = Objects.requireNonNull(targetPath);
            this.textArea = Objects.requireNonNull(textArea);
        }

        @Override
        protected Void call() throws Exception {
            // clear os cache
            appendText("Clearing OS caches...");
            if (!PlatformUtils.clearOSCaches()) {
                appendText("FAILED!\n");
            } else {
                appendText("DONE\n");
            }

            appendText("Start writing file...\n");
            long start = System.currentTimeMillis();
            long byteCount = writeFile(targetPath.resolve(UUID.randomUUID().toString()));
            // The measured time covers writing and the final disk flush, but not the cache
            // clearing.
            long duration = System.currentTimeMillis() - start;
            // bytes per millisecond divided by 1.024 gives KB per second
            long averageInKB = (long) (byteCount / 1.024 / duration);
            // The reported size is this constant, not byteCount.
            long fileSizeInMB = 100;
            appendText(String.format("%d MB file written in %s ms with an average speed of %s KB/s\n", fileSizeInMB, duration, averageInKB));
            return null;
        }

        private long writeFile(Path outputFile) throws IOException {
            byte [] payload = createPayload();
            try (OutputStream output = Files.newOutputStream(outputFile)) {
                long bytesWritten = 0;
                while (bytesWritten < NUMBER_OF_BYTES_TO_WRITE) {
                    output.write(payload);
                    bytesWritten += payload.length;
                }
                appendText("Flushing data to disk...\n");
                PlatformUtils.flushDiskCache();
                return bytesWritten;
            }
        }

        private byte [] createPayload() {
            byte [] payload = new byte[PAYLOAD_SIZE];
            for (int i=0; i<payload.length; i++) {
                // The cast keeps the low eight bits, so the values repeat every 256 bytes.
                payload[i] = (byte)i;
            }
            return payload;
        }

        private void appendText(String text) {
            // call runs on a background thread, so UI updates are queued with Platform.runLater;
            // their order is kept, but they may show after the task ends.
            Platform.runLater(() -> textArea.appendText(text));
        }
    }
}
