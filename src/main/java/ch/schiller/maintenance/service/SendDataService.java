/*
 * Measures upload throughput by connecting to port 7070 of the host and writing a fixed 8096-byte
 * pattern in a loop until the task is cancelled. About once a second it reports the total and the
 * per-second kilobytes.
 */
package ch.schiller.maintenance.service;

import java.io.OutputStream;
import java.net.Socket;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

public final class SendDataService extends Service<Void> {

    private final StringProperty hostProperty = new SimpleStringProperty();

    public StringProperty hostProperty() {
        return hostProperty;
    }

    @Override
    protected Task<Void> createTask() {
        return new SendDataTask(hostProperty.get());
    }

    private static final class SendDataTask extends Task<Void> {

        private final String serverHost;

        public SendDataTask(final String serverHost) {
            this.serverHost = serverHost;
        }

        @Override
        protected Void call() throws Exception {
            // Opened before the try, so a failed connection fails the task directly.
            Socket socket = new Socket(serverHost, 7070);
            byte[] payload = createPayload();
            long timestamp = System.currentTimeMillis();
            long lastSentCount = 0;
            long sentCount = 0;
            try {
                try (OutputStream output = socket.getOutputStream()) {
                    // Cancellation is seen only between writes, and a write blocks while the
                    // server is not reading.
                    while (!Thread.currentThread().isInterrupted() ) {
                        output.write(payload);
                        // Counts the bytes handed to the stream, not the bytes the server has
                        // read.
                        sentCount += payload.length;
                        long currentTimestamp = System.currentTimeMillis();
                        if ((currentTimestamp - timestamp) > 1000) {
                            // For example, 10 writes since the last report are 80,960 bytes, shown
                            // as 79 kBytes/second.
                            updateMessage(String.format("%d kBytes sent (%d kBytes/second)", sentCount / 1024, (sentCount - lastSentCount) / 1024));
                            lastSentCount = sentCount;
                            timestamp = currentTimestamp;
                        }
                    }
                }
            } finally {
                updateMessage("Close socket to server");
                socket.close();
            }
            return null;
        }

        private byte[] createPayload() {
            // Each byte holds its index cut to 8 bits, so the values run 0 to 127 and then -128 to
            // -1, repeating every 256 bytes.
            byte[] payload = new byte[8096];
            for (int i = 0; i < payload.length; i++) {
                payload[i] = (byte) i;
            }
            return payload;
        }
    }
}
