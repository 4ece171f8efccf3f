// Host stand-in: base of peripheral devices on a connection; the device's threads run while it is
// connected and are stopped on disconnect.
package ch.schiller.ecg.dataprocessor.spi.device;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractPeripheralDevice {

    private final DeviceIdentification deviceId;
    private final IDeviceConnection connection;
    private final List<Thread> deviceThreads = new CopyOnWriteArrayList<>();

    protected AbstractPeripheralDevice(final DeviceIdentification deviceId, final IDeviceConnection connection) {
        this.deviceId = deviceId;
        this.connection = connection;
    }

    public DeviceIdentification getDeviceId() {
        return deviceId;
    }

    /**
     * Opens the connection and starts the device.
     *
     * @throws UncheckedIOException
     *             when the connection cannot be opened.
     */
    public void connect() {
        try {
            connection.open();
        } catch (IOException ex) {
            throw new UncheckedIOException("Cannot connect " + deviceId.getDisplayName() + ": " + ex.getMessage(), ex);
        }
        connectImpl(connection);
    }

    /** Stops the device's threads and closes the connection. */
    public void disconnect() {
        deviceThreads.forEach(Thread::interrupt);
        connection.close();
        for (Thread thread : deviceThreads) {
            try {
                thread.join(2000);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        deviceThreads.clear();
    }

    /** Starts the device on the opened connection, e.g. its reader and writer threads. */
    protected abstract void connectImpl(IDeviceConnection connection);

    protected Thread createAndStartDeviceThread(final Runnable runnable, final String name) {
        final Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        deviceThreads.add(thread);
        thread.start();
        return thread;
    }
}
