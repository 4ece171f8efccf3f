/*
 * Runs a ping-pong exchange between two serial ports and mirrors each device's byte counts and
 * speed into JavaFX properties that a UI can bind. start builds a LinuxSerialConnection and a
 * PingPongTestDevice for each port at the current baud rate, connects both and seeds one message
 * on the first device. From then on, each device's update callback copies its counters onto the FX
 * thread. stop may only follow a successful start; it disconnects both devices and logs the final
 * figures.
 */
package ch.schiller.maintenance.serialport;

import ch.schiller.ecg.dataprocessor.spi.device.IDeviceConnection;
import ch.schiller.ecg.dataprocessor.spi.device.LinuxSerialConnection;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;

import org.slf4j.LoggerFactory;

/**
 * Service that tests bidirectional communication between two serial devices.
 * 
 */
public class ComPortTest {

    /**
     * Test payload.
     */
    private static final byte[] PAYLOAD = new byte[] {
            (byte) 0b11111111,
            (byte) 0b00000000,
            (byte) 0b10101010,
            (byte) 0b01010101
    };

    // read counters
    private final IntegerProperty readOk1ByteCount = new SimpleIntegerProperty();
    /**
     * Suffix 1 or 2 selects the device on com1 or com2; these values are only set from the device
     * callbacks in start.
     */
    private final IntegerProperty readOk2ByteCount = new SimpleIntegerProperty();
    private final IntegerProperty readFailed1ByteCount = new SimpleIntegerProperty();
    private final IntegerProperty readFailed2ByteCount = new SimpleIntegerProperty();

    // write counters.
    private final IntegerProperty writeOk1ByteCount = new SimpleIntegerProperty();
    private final IntegerProperty writeOk2ByteCount = new SimpleIntegerProperty();

    // avg speed
    private final IntegerProperty speed1 = new SimpleIntegerProperty();
    private final IntegerProperty speed2 = new SimpleIntegerProperty();
    /**
     * Becomes true only after both devices have connected, so a failed start leaves it false.
     */
    private final BooleanProperty running = new SimpleBooleanProperty(false);
    /**
     * Read only when start creates the connections, so a change during a run does not affect the
     * open ports.
     */
    private final IntegerProperty baudRate = new SimpleIntegerProperty();

    /**
     * Replaced on every start; stop acts on the devices of the most recent start.
     */
    private PingPongTestDevice device1;
    private PingPongTestDevice device2;
    private IDeviceConnection port1Connection;
    private IDeviceConnection port2Connection;
    private final String com1;
    private final String com2;

    /**
     * 
     * @param com1
     *            Path to first COM port, e.g. /dev/ttyS1.
     * @param com2
     *            Path to second COM port, e.g. /dev/ttyS2.
     */
    public ComPortTest(final String com1, final String com2) {
        this.com1 = com1;
        this.com2 = com2;
    }

    /**
     * Counters are not reset here, so the properties keep the previous run's figures until the new
     * devices send their first update.
     */
    public void start() {
        LoggerFactory.getLogger(ComPortTest.class).info("Start com port test with interfaces {} and {}", com1, com2);

        this.port1Connection = new LinuxSerialConnection(com1, baudRate.get(), false);
        this.device1 = new PingPongTestDevice(com1, port1Connection, PAYLOAD);
        // The callback runs on the device's control thread, so the property writes are posted to
        // the FX thread with Platform.runLater, where bound labels may be changed.
        device1.setOnUpdate(() -> Platform.runLater(() -> {
            this.readOk1ByteCount.set(device1.getReadOkByteCount());
            this.readFailed1ByteCount.set(device1.getReadFailedByteCount());
            this.writeOk1ByteCount.set(device1.getWriteOkByteCount());
            this.speed1.set(device1.getSpeed());

        }));
        this.port2Connection = new LinuxSerialConnection(com2, baudRate.get(), false);
        this.device2 = new PingPongTestDevice(com2, port2Connection, PAYLOAD);
        device2.setOnUpdate(() -> Platform.runLater(() -> {
            this.readOk2ByteCount.set(device2.getReadOkByteCount());
            this.readFailed2ByteCount.set(device2.getReadFailedByteCount());
            this.writeOk2ByteCount.set(device2.getWriteOkByteCount());
            this.speed2.set(device2.getSpeed());
        }));

        // If device2 cannot connect, device1 is disconnected again and the exception is rethrown,
        // so no port stays open and running stays false.
        device1.connect();
        try {
            device2.connect();
        } catch (RuntimeException ex) {
            device1.disconnect();
            throw ex;
        }

        // Only device1 is seeded with one payload; after that, each device's control loop queues
        // another payload per received message or timeout, which keeps the exchange going.
        device1.queuePingPongMessage();

        // Set last, so listeners on running switch only once both ports are open.
        running.set(true);
    }

    public void stop() {

        // Calling stop without a prior successful start, or calling it twice, throws
        // IllegalStateException.
        if (!running.get()) {
            throw new IllegalStateException("Test is not running");
        }

        device1.disconnect();
        device2.disconnect();

        running.set(false);

        // Logs the property values, which hold the figures last copied over from the devices.
        LoggerFactory.getLogger(ComPortTest.class).info(
                "readok1: {}, readok2: {}, readfailed1: {}, readfailed2: {}, writeok1: {}, writeok2: {}, speed1: {}, speed2: {}",
                readOk1ByteCount.get(),
                readOk2ByteCount.get(),
                readFailed1ByteCount.get(),
                readFailed2ByteCount.get(),
                writeOk1ByteCount.get(),
                writeOk2ByteCount.get(),
                speed1.get(),
                speed2.get());
    }

    public ReadOnlyBooleanProperty runningProperty() {
        return running;
    }

    /**
     * Writable so that a UI control can bind it; the value is read when start opens the
     * connections.
     */
    public IntegerProperty baudRateProperty() {
        return baudRate;
    }

    public ReadOnlyIntegerProperty readOk1ByteCountProperty() {
        return readOk1ByteCount;
    }

    public ReadOnlyIntegerProperty readOk2ByteCountProperty() {
        return readOk2ByteCount;
    }

    public ReadOnlyIntegerProperty readFailed1ByteCountProperty() {
        return readFailed1ByteCount;
    }

    public ReadOnlyIntegerProperty readFailed2ByteCountProperty() {
        return readFailed2ByteCount;
    }

    public ReadOnlyIntegerProperty writeOk1ByteCountProperty() {
        return writeOk1ByteCount;
    }

    public ReadOnlyIntegerProperty writeOk2ByteCountProperty() {
        return writeOk2ByteCount;
    }

    public ReadOnlyIntegerProperty speed1Property() {
        return speed1;
    }

    public ReadOnlyIntegerProperty speed2Property() {
        return speed2;
    }

}
