/*
 * Peripheral device that keeps a fixed payload circulating over a connection and counts how the
 * exchange goes. Connecting starts three threads: a writer over the output queue, a reader that
 * fills the input queue with payload-sized messages, and a control loop that waits for each
 * message, answers with the payload and updates the counters. One call to queuePingPongMessage on
 * one side starts the exchange. The counters are written by the control thread and reported
 * through the optional update callback.
 */
package ch.schiller.maintenance.serialport;

import ch.schiller.ecg.dataprocessor.spi.device.AbstractPeripheralDevice;
import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;
import ch.schiller.ecg.dataprocessor.spi.device.IDeviceConnection;
import ch.schiller.ecg.dataprocessor.spi.device.MessageReader;
import ch.schiller.ecg.dataprocessor.spi.device.MessageWriter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A device that sends data to the same connected device and receives similar data.
 * 
 */
public final class PingPongTestDevice extends AbstractPeripheralDevice {

    private static final byte[] DEFAULT_PAYLOAD = new byte[] {
            (byte) 0b11111111,
            (byte) 0b00000000,
            (byte) 0b10101010,
            (byte) 0b01010101
    };
    private static final Logger LOG = LoggerFactory.getLogger(PingPongTestDevice.class);
    private static final String DEVICE_ID = "PingPongDev";

    private final BlockingQueue<byte[]> inQueue;
    private final BlockingQueue<byte[]> outQueue;
    private final byte[] payload;
    /**
     * Run from the control thread after every count update and from reset; when it is null, no one
     * is notified.
     */
    private Runnable updateCallback;

    /**
     * Written by the control thread and read from other threads; volatile makes each new value
     * visible to those readers.
     */
    private volatile int readOkByteCount;
    private volatile int readFailedByteCount;
    private volatile int writeOkByteCount;
    private volatile int speed;

    public PingPongTestDevice(final String displayName, final IDeviceConnection connection) {
        this(displayName, connection, DEFAULT_PAYLOAD);
    }

    /**
     * 
     * @param displayName
     *            Name of device.
     * @param connection
     *            Connection.
     * @param payload
     *            Payload that will be sent to the paired device.
     */
    public PingPongTestDevice(final String displayName, final IDeviceConnection connection, final byte[] payload) {
        super(new DeviceIdentification(DEVICE_ID, displayName, UUID.randomUUID().toString()), connection);
        this.payload = Objects.requireNonNull(payload);

        // Each queue holds at most four messages.
        this.inQueue = new ArrayBlockingQueue<>(4);
        this.outQueue = new ArrayBlockingQueue<>(4);
    }

    /**
     * Sets a callback that is invoked when values (like speed) are updated.
     * 
     * @param updateCallback
     *            Callback.
     */
    public void setOnUpdate(final Runnable updateCallback) {
        this.updateCallback = updateCallback;
    }

    public int getReadOkByteCount() {
        return readOkByteCount;
    }

    public int getReadFailedByteCount() {
        return readFailedByteCount;
    }

    public int getWriteOkByteCount() {
        return writeOkByteCount;
    }

    public int getSpeed() {
        return speed;
    }

    /**
     * Zeroes all counters and notifies the callback so that bound displays show zero; the control
     * loop's start time is not reset.
     */
    public void reset() {
        this.readOkByteCount = 0;
        this.readFailedByteCount = 0;
        this.writeOkByteCount = 0;
        this.speed = 0;

        if (this.updateCallback != null) {
            updateCallback.run();
        }
    }

    public void queuePingPongMessage() {
        // Uses add, so it throws IllegalStateException when the four-slot output queue is full.
        this.outQueue.add(payload);
    }

    @Override
    protected void connectImpl(final IDeviceConnection connection) {
        // The writer gets outQueue with serializeMessage and the reader gets inQueue with
        // deserializeMessage; the control thread links the two queues.
        MessageWriter<byte[]> writer = new MessageWriter<>(connection, this::serializeMessage, outQueue);
        createAndStartDeviceThread(writer, getDeviceId().getDisplayName() + "-Writer");

        MessageReader<byte[]> reader = new MessageReader<>(connection, this::deserializeMessage, inQueue);
        createAndStartDeviceThread(reader, getDeviceId().getDisplayName() + "-Reader");

        createAndStartDeviceThread(this::handleMessages, getDeviceId().getDisplayName() + "-Ctrl");
    }

    /**
     * Writes the message bytes without framing and flushes them; the receiving side splits the
     * stream only by payload length.
     */
    private void serializeMessage(final byte[] message, final DataOutputStream dataOut) throws IOException {
        LOG.debug("{}: Write msg", getDeviceId().getDisplayName());
        dataOut.write(message);
        dataOut.flush();
    }

    private byte[] deserializeMessage(final DataInputStream dataIn) throws IOException {

        // Messages have no header, so each read collects exactly payload.length bytes; read may
        // return fewer, for example 3 and then 1 for a 4-byte payload.
        byte[] data = new byte[payload.length];
        int readOverall = 0;
        int read;
        while (readOverall < payload.length) {
            read = dataIn.read(data, readOverall, data.length - readOverall);

            // End of stream before a full message yields null instead of a partial message.
            if (read == -1) {
                return null;
            }

            readOverall += read;
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("{}: Read msg: {}", getDeviceId().getDisplayName(), bytesToString(data));
        }

        return data;
    }

    /**
     * Reads messages from the input queue and answers each one with the payload.
     */
    private void handleMessages() {

        // use it for speed measurement
        long start = System.currentTimeMillis();

        // Runs until the thread is interrupted or another exception ends it; an interrupt sets the
        // flag again before the loop exits.
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // wait up to one second for a message
                byte[] message = this.inQueue.poll(1, TimeUnit.SECONDS);

                // answer with the payload.
                this.outQueue.add(payload);

                // A timeout still queues the payload and counts as a failure, so one lost message
                // does not stop this side from sending.
                updateCounts(start, message);

            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                break;
            } catch (Exception ex) {
                // Any other exception, including IllegalStateException from a full output queue,
                // is logged and ends the control loop.
                LOG.error("Error in device {}", getDeviceId().getDisplayName(), ex);
                break;
            }
        }
    }

    private void updateCounts(final long deviceStartTimestamp, final byte[] message) {
        // message handling.
        if (message != null && Arrays.equals(payload, message)) {
            // Only an exact byte match counts as read OK and adds payload.length bytes.
            this.readOkByteCount += payload.length;
            LOG.debug("{}: Message received", getDeviceId().getDisplayName());
        } else if (message == null) {
            // A timeout counts the full payload length as failed bytes.
            this.readFailedByteCount += payload.length;
            LOG.error("{}: No message received within timeout", getDeviceId().getDisplayName());
        } else {
            // A wrong message counts its own length, which is payload.length when
            // deserializeMessage built it.
            this.readFailedByteCount += message.length;
            LOG.error("{}: Wrong message on com2: {}", getDeviceId().getDisplayName(), bytesToString(message));
        }
        // Counts the payload just queued in handleMessages, whether or not the writer thread has
        // sent it yet.
        this.writeOkByteCount += payload.length;
        // Average since the control loop started: 4000 bytes after 2000 ms gives 4000 / 1.024 *
        // 1000 / 2000 = 1953 after truncation.
        this.speed = (int) ((writeOkByteCount / 1.024d) * 1000d / (System.currentTimeMillis() - deviceStartTimestamp));

        // inform mainthread for update
        if (this.updateCallback != null) {
            updateCallback.run();
        }
    }

    /**
     * Renders each byte as eight binary digits joined by "|"; the & 0xFF mask stops negative bytes
     * from sign-extending, so (byte) 0b10000001 gives "10000001" rather than 32 digits.
     */
    public String bytesToString(final byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                builder.append("|");
            }
            builder.append(
                    String.format("%8s", Integer.toBinaryString(bytes[i] & 0xFF)).replace(' ', '0'));
        }
        return builder.toString();
    }
}
