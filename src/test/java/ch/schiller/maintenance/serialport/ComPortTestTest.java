/*
 * Tests the COM port test and its service over a pair of linked pseudo-terminals created by the
 * external socat program, so that bytes written to one path are read at the other. The pair is
 * started once for the class and waited for up to five seconds, then destroyed after all tests.
 * When socat cannot be started, the tests are skipped rather than failed. Both tests also check
 * that when the second port cannot be opened, no thread named after the first port is left
 * running.
 */
package ch.schiller.maintenance.serialport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import ch.schiller.maintenance.Fx;

import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import javafx.concurrent.Worker;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the COM port test over a socat pty pair. */
class ComPortTestTest {

    /**
     * Static because the static setup method needs it; both tests share the same pair of links.
     */
    @TempDir
    static Path dir;
    private static Process socat;
    private static String port1;
    private static String port2;

    @BeforeAll
    static void startPtyPair() throws Exception {
        port1 = dir.resolve("A").toString();
        port2 = dir.resolve("B").toString();
        try {
            // raw and echo=0 keep the terminal from changing or echoing the bytes. link makes each
            // pseudo-terminal reachable at the given path. Error output is merged into standard
            // output.
            socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port1, "pty,raw,echo=0,link=" + port2)
                    .redirectErrorStream(true).start();
        } catch (java.io.IOException ex) {
            // A failed assumption marks the tests as skipped when the process cannot be started.
            assumeTrue(false, "socat is not installed");
        }
        // Polls every 20 ms until both links exist or five seconds have passed.
        long end = System.currentTimeMillis() + 5000;
        while (!(Files.exists(Path.of(port1)) && Files.exists(Path.of(port2))) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Setup fails if the second link is still missing after the wait.
        assertTrue(Files.exists(Path.of(port2)), "socat pty pair not created");
    }

    @AfterAll
    static void stopPtyPair() {
        // Null when socat could not be started and the tests were skipped.
        if (socat != null) {
            socat.destroy();
        }
    }

    @Test
    void pingPongCountsGrowOnBothPorts() throws Exception {
        ComPortTest test = new ComPortTest(port1, port2);
        // The baud rate is set before start.
        test.baudRateProperty().set(115200);
        Fx.run(test::start);
        // Waits up to ten seconds until each side has read over 400 bytes and both speeds are
        // above zero.
        Fx.await(() -> test.readOk1ByteCountProperty().get() > 400 && test.readOk2ByteCountProperty().get() > 400
                && test.speed1Property().get() > 0 && test.speed2Property().get() > 0, 10_000);
        Fx.run(test::stop);
        assertEquals(0, test.readFailed1ByteCountProperty().get() + test.readFailed2ByteCountProperty().get());
        assertTrue(test.writeOk2ByteCountProperty().get() > 0);

        // a missing port fails the start at once instead of hanging
        ComPortTest missing = new ComPortTest(dir.resolve("missing").toString(), port2);
        // start itself throws when a port cannot be opened, so the error surfaces in the caller at
        // once.
        assertThrows(UncheckedIOException.class, missing::start);
        // and a missing second port releases the first one
        assertThrows(UncheckedIOException.class, new ComPortTest(port1, dir.resolve("missing").toString())::start);
        assertFirstPortReleased();
    }

    @Test
    void serviceSucceedsOnThePairAndFailsOnAMissingPort() throws Exception {
        // The service is created on the FX thread, and its properties, start and restart are all
        // used from there.
        ComPortTestService service = Fx.call(ComPortTestService::new);
        Fx.run(() -> {
            service.testDurationProperty().set(Duration.ofSeconds(1));
            service.portName1Property().set(port1);
            service.portName2Property().set(port2);
            service.start();
        });
        // With a one-second test duration, the service is expected to succeed well within the
        // ten-second wait.
        Fx.await(() -> service.getState() == Worker.State.SUCCEEDED, 10_000);
        ComPortTestResult result = Fx.call(service::getValue);
        assertEquals(ComPortTestResult.EState.Succeeded, result.getState());
        assertTrue(result.getBytesReadOk1() > 0 && result.getBytesReadOk2() > 0, "both sides read");

        Fx.run(() -> {
            service.portName1Property().set(dir.resolve("missing").toString());
            // restart reuses the finished service with the changed port name, so a new run starts
            // from a reset state.
            service.restart();
        });
        Fx.await(() -> service.getState() == Worker.State.FAILED, 10_000);

        // the first port is released when the second one cannot be opened
        Fx.run(() -> {
            service.portName1Property().set(port1);
            service.portName2Property().set(dir.resolve("missing").toString());
            service.restart();
        });
        Fx.await(() -> service.getState() == Worker.State.FAILED, 10_000);
        assertFirstPortReleased();
    }

    /**
     * Finds live threads whose names start with the first port's path and a dash. The check runs
     * once, with no wait, right after the failure.
     */
    private static void assertFirstPortReleased() {
        assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.isAlive() && t.getName().startsWith(port1 + "-")),
                "threads of the first port still run");
    }
}
