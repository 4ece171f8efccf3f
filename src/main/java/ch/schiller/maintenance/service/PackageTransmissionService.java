/*
 * Runs a network round-trip test against port 7072 of the host as a JavaFX Service. Once per
 * second the task starts a new worker thread. Each worker opens its own socket, sends a 100 KiB
 * random package framed with an index, a length and a CRC32, and then waits for the peer to send
 * back the index and the CRC. The workers and the reporting loop share five atomic counters, which
 * both turn into the status message. The host is read when createTask runs, so a change to
 * hostProperty applies only from the next start.
 */
package ch.schiller.maintenance.service;

import ch.schiller.commons.I18N;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackageTransmissionService extends Service<Void> {

    private final StringProperty hostProperty = new SimpleStringProperty();

    public StringProperty hostProperty() {
        return hostProperty;
    }

    @Override
    protected Task<Void> createTask() {
        return new PackageTransmissionTask(hostProperty.get());
    }

    private static final class PackageTransmissionTask extends Task<Void> {

        private static final Logger LOG = LoggerFactory.getLogger(PackageTransmissionTask.class);

        /**
         * Equals 5000 ms and is used as the socket read timeout, so a reply slower than this ends
         * in a receive error.
         */
        private final static long TIMEOUT = Duration.ofSeconds(5).toMillis();
        private final String host;

        private final Random random;

        /**
         * Updated by many worker threads at once and read by the loop, hence the atomics.
         * sentPackages also hands out each package index, starting at 1.
         */
        private final AtomicInteger sentPackages = new AtomicInteger();
        private final AtomicInteger receivedPackages = new AtomicInteger();
        private final AtomicInteger sendErrors = new AtomicInteger();
        private final AtomicInteger receiveErrors = new AtomicInteger();
        private final AtomicInteger contentErrors = new AtomicInteger();

        public PackageTransmissionTask(final String host) {
            this.host = host;
            this.random = new Random(System.currentTimeMillis());
        }

        @Override
        protected Void call() throws Exception {
            try {
                // Cancelling the task interrupts this thread, which is caught here or inside
                // sleep. Workers that are already running are not stopped and can still change the
                // counters after the end message.
                while (!Thread.currentThread().isInterrupted()) {
                    // Workers are never joined, so several are in flight at once whenever a round
                    // trip takes longer than a second.
                    new Thread(this::sendReceiveMessage).start();
                    updateMessage(I18N.translate(PackageTransmissionTask.class, "PackageTransmissionTask.RunState.Text",
                            sentPackages.get(), receivedPackages.get(), sendErrors.get(), receiveErrors.get(), contentErrors.get()));
                    Thread.sleep(1000);
                }
            } catch (InterruptedException ex) {
                // Restores the interrupt flag that the exception cleared, before the final status
                // is written.
                Thread.currentThread().interrupt();
            }
            updateMessage(I18N.translate(PackageTransmissionTask.class, "PackageTransmissionTask.EndState.Text",
                    sentPackages.get(), receivedPackages.get(), sendErrors.get(), receiveErrors.get(), contentErrors.get()));
            return null;
        }

        private void sendReceiveMessage() {
            int packageIdx = sentPackages.incrementAndGet();
            byte[] data = new byte[100 * 1024];
            random.nextBytes(data);
            CRC32 crc = new CRC32();
            crc.update(data);
            // Errors from connecting, from opening either stream or from closing them land in the
            // outer catch and count as send errors. Errors during the write itself are counted by
            // sendMessage instead.
            try (Socket socket = new Socket(host, 7072)) {
                try (DataOutputStream dataOut = new DataOutputStream(socket.getOutputStream())) {
                    try (DataInputStream dataIn = new DataInputStream(socket.getInputStream())) {
                        // Set before any read, so the blocking reads in receiveMessage give up
                        // after TIMEOUT.
                        socket.setSoTimeout((int) TIMEOUT);
                        boolean sendSuccess = sendMessage(dataOut, packageIdx, data, crc.getValue());
                        if (sendSuccess) {
                            boolean receiveSuccess = receiveMessage(dataIn, packageIdx, crc.getValue());
                            if (receiveSuccess) {
                                receivedPackages.incrementAndGet();
                            } else {
                                receiveErrors.incrementAndGet();
                            }
                        } else {
                            sendErrors.incrementAndGet();
                        }
                    }
                }
            } catch (IOException ex) {
                LOG.warn("Cannot open socket for send: {}", ex.getMessage());
                sendErrors.incrementAndGet();
            }
            updateMessage(I18N.translate(PackageTransmissionTask.class, "PackageTransmissionTask.RunState.Text",
                    sentPackages.get(), receivedPackages.get(), sendErrors.get(), receiveErrors.get(), contentErrors.get()));
        }

        /**
         * Frame layout is a 4-byte index, a 4-byte length (102,400 here), an 8-byte CRC32 value
         * and then the payload, for 102,416 bytes in all.
         */
        private boolean sendMessage(DataOutputStream dataOut, final int packetIdx, final byte[] data, final long crc) {
            try {
                dataOut.writeInt(packetIdx);
                dataOut.writeInt(data.length);
                dataOut.writeLong(crc);
                dataOut.write(data);
                return true;
            } catch (IOException ex) {
                LOG.warn("Error while sending message: {}", ex.getMessage());
                return false;
            }
        }

        /**
         * Expects a 12-byte reply: the echoed index as an int and the CRC as a long. A mismatch in
         * either counts as a content error but still returns true, so that package counts as both
         * received and erroneous. Only an IOException, including the read timeout, returns false.
         */
        private boolean receiveMessage(DataInputStream dataIn, final int packageIdx, final long crc) {
            try {
                int idx = dataIn.readInt();
                long readCrc = dataIn.readLong();
                if (idx != packageIdx) {
                    LOG.warn("Wrong package idx error in {} != {}", packageIdx, idx);
                    contentErrors.incrementAndGet();
                } else {
                    if (readCrc != crc) {
                        LOG.warn("CRC error in package {}", packageIdx);
                        contentErrors.incrementAndGet();
                    }
                }
                return true;
            } catch (IOException ex) {
                LOG.warn("Error while receiving message: {}", ex.getMessage());
                return false;
            }
        }
    }
}
