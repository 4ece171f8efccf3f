/*
 * Measures download throughput by connecting to port 7071 of the host and reading whatever the
 * server sends. It stops when the server closes the connection or the task is cancelled, and it
 * reports the total and the per-second kilobytes.
 */
package ch.schiller.maintenance.service;

import java.io.InputStream;
import java.net.Socket;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

public final class ReceiveDataService extends Service<Void> {

    private final StringProperty hostProperty = new SimpleStringProperty();

    public StringProperty hostProperty() {
        return hostProperty;
    }

    @Override
    protected Task<Void> createTask() {
        return new ReceiveDataTask(hostProperty.get());
    }

    private static final class ReceiveDataTask extends Task<Void> {

        private final String serverHost;

        public ReceiveDataTask(final String serverHost) {
            this.serverHost = serverHost;
        }

        @Override
        protected Void call() throws Exception {
            // Connecting happens outside the try, so a failed connection fails the task without
            // the close message.
            Socket socket = new Socket(serverHost, 7071);
            byte[] payload = new byte[8096];
            long timestamp = System.currentTimeMillis();
            long lastReceiveCount = 0;
            long receiveCount = 0;
            try {
                try (InputStream input = socket.getInputStream()) {
                    // Interruption is checked only between reads. A blocking read returns only
                    // when data arrives, the peer closes or the socket is closed.
                    while (!Thread.currentThread().isInterrupted() ) {
                        int read = input.read(payload);
                        // server closed the connection
                        if (read < 0) {
                            break;
                        }
                        receiveCount += read;
                        long currentTimestamp = System.currentTimeMillis();
                        // The rate is the byte count since the last report, shown as if the
                        // interval were exactly one second. For example, 1,048,576 new bytes show
                        // as 1024 kBytes/second.
                        if ((currentTimestamp - timestamp) > 1000) {
                            updateMessage(String.format("%d kBytes read (%d kBytes/second)", receiveCount / 1024, (receiveCount - lastReceiveCount) / 1024));
                            lastReceiveCount = receiveCount;
                            timestamp = currentTimestamp;
                        }
                    }
                }
            } finally {
                // Runs both on a normal end and when the read loop throws.
                updateMessage("Close socket to server");
                socket.close();
            }
            return null;
        }
    }
}
