/*
 * Runs the ping-pong port test as a JavaFX Service with a fixed duration and reports it as
 * ComPortTestResult values. Each run copies the current duration, port names and baud rate into a
 * new task, so changing the properties affects only later runs. The task connects two
 * PingPongTestDevice instances, seeds one message, waits out the duration while reporting
 * progress, and publishes interim Running results from the devices' update callbacks. After
 * disconnecting, it derives Succeeded, Failed or Idle from the read-failure counts and whether it
 * was interrupted.
 */
package ch.schiller.maintenance.serialport;

import ch.schiller.ecg.dataprocessor.spi.device.LinuxSerialConnection;

import java.time.Duration;
import java.util.Objects;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service that tests bidirectional communication between two serial devices.
 * 
 */
public final class ComPortTestService extends Service<ComPortTestResult> {

    /**
     * Defaults are a 5-second run at 4800 baud; both port names start as null and must be set
     * before the service starts.
     */
    private final ObjectProperty<Duration> testDuration = new SimpleObjectProperty<>(Duration.ofSeconds(5));
    private final ObjectProperty<String> portName1 = new SimpleObjectProperty<>();
    private final ObjectProperty<String> portName2 = new SimpleObjectProperty<>();
    private final IntegerProperty baudrate = new SimpleIntegerProperty(4800);

    public ObjectProperty<Duration> testDurationProperty() {
        return testDuration;
    }

    public ObjectProperty<String> portName1Property() {
        return portName1;
    }

    public ObjectProperty<String> portName2Property() {
        return portName2;
    }

    public IntegerProperty baudrateProperty() {
        return baudrate;
    }

    @Override
    protected Task<ComPortTestResult> createTask() {
        return new ComPortTestTask(testDuration.get(), portName1.get(), portName2.get(), baudrate.get());
    }

    /**
     * The actual task.
     * 
     */
    private static final class ComPortTestTask extends Task<ComPortTestResult> {

        private static final Logger LOG = LoggerFactory.getLogger(ComPortTestTask.class);

        private final Duration testDuration;
        private final String portName1;
        private final String portName2;
        private final int baudrate;

        /**
         * @param testDuration
         *            Duration of the test.
         * @param portName1
         *            Name of serial device one.
         * @param portName2
         *            Name of serial device two.
         * @param baudrate
         *            The baudrate, e.g. {@code 4800}.
         */
        public ComPortTestTask(
                final Duration testDuration,
                final String portName1,
                final String portName2,
                final int baudrate) {
            // A null duration or port name throws NullPointerException when the service creates
            // the task; the baud rate is taken as given.
            this.testDuration = Objects.requireNonNull(testDuration);
            this.portName1 = Objects.requireNonNull(portName1);
            this.portName2 = Objects.requireNonNull(portName2);
            this.baudrate = baudrate;
        }

        @Override
        protected ComPortTestResult call() throws Exception {

            // Stays false unless the wait is interrupted, which is how cancelling the service
            // shows up here.
            boolean interrupted = false;

            // create connection
            LinuxSerialConnection port1Connection = new LinuxSerialConnection(portName1, baudrate, false);
            PingPongTestDevice device1 = new PingPongTestDevice(portName1, port1Connection);

            // create connection
            LinuxSerialConnection port2Connection = new LinuxSerialConnection(portName2, baudrate, false);
            PingPongTestDevice device2 = new PingPongTestDevice(portName2, port2Connection);

            // set callback to be notified of changes (speed)
            Runnable updateCallback = () -> {
                // report test in progress
                updateValue(createResult(ComPortTestResult.EState.Running, device1, device2));
            };
            // Both devices share one callback, so an update from either side publishes a Running
            // snapshot of both; updateValue hands it to the FX thread.
            device1.setOnUpdate(updateCallback);
            device2.setOnUpdate(updateCallback);

            try {
                // If either connect throws, the finally block still disconnects both and the
                // exception ends the task without a result.
                device1.connect();
                device2.connect();

                // put a msg in device 1 queue that will directly be transmitted.
                device1.queuePingPongMessage();

                long start = System.currentTimeMillis();

                // Checks every 100 ms; with the default 5 s that is about 50 rounds, with progress
                // rising from roughly 100/5000 towards 5000/5000.
                while ((System.currentTimeMillis() - start) < testDuration.toMillis() && !Thread.currentThread().isInterrupted()) {
                    Thread.sleep(100);
                    updateProgress(System.currentTimeMillis() - start, testDuration.toMillis());
                }
                // Catches an interrupt flag that was set between checks, when sleep did not throw
                // InterruptedException.
                interrupted = Thread.currentThread().isInterrupted();

            } catch (InterruptedException ex) {
                LOG.info("Com Port Test interrupted");
                interrupted = true;
                // Restores the interrupt flag that the exception cleared, so the thread still
                // reports the cancellation.
                Thread.currentThread().interrupt();
            } finally {
                // Disconnect runs in finally so the ports are released even when the test is
                // interrupted or a port cannot be opened.
                device1.disconnect();
                device2.disconnect();
            }

            // create result
            ComPortTestResult.EState resultState = (device1.getReadFailedByteCount() <= 0 && device2.getReadFailedByteCount() <= 0) ? ComPortTestResult.EState.Succeeded : ComPortTestResult.EState.Failed;

            // Succeeded needs zero failed bytes on both devices; for example, 0 and 4 failed bytes
            // give Failed. An interrupted run overrides either outcome with Idle.
            if (interrupted) {
                resultState = ComPortTestResult.EState.Idle;
            }

            ComPortTestResult result = createResult(resultState, device1, device2);
            // Publishes the final result as the task's value before returning it.
            updateValue(result);

            return result;
        }

        /**
         * Creates a new test result.
         * 
         * @param state
         *            State of the test.
         * @param device1
         *            Device 1.
         * @param device2
         *            Device 2.
         * @return The result.
         */
        private ComPortTestResult createResult(final ComPortTestResult.EState state, final PingPongTestDevice device1, final PingPongTestDevice device2) {
            // Snapshots the current counters of both devices together with the task's baud rate;
            // during a run the devices keep counting, so later snapshots supersede earlier ones.
            return new ComPortTestResult(
                    state,
                    baudrate,
                    device1.getWriteOkByteCount(),
                    device1.getReadFailedByteCount(),
                    device1.getReadOkByteCount(),
                    device2.getWriteOkByteCount(),
                    device2.getReadFailedByteCount(),
                    device2.getReadOkByteCount());
        }
    }

}
