/*
 * Records with the ECG simulator through the performance test page and checks three things: the
 * verdict, the FTP upload of the report, and a reset before the page node exists. record drives
 * one recording from page creation to result and always hides the page and closes the simulator.
 * startSimulator, shared with PMDetectionTestPageTest, starts the simulator on a probed free port
 * and publishes host and port as system properties.
 */
package ch.schiller.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.host.EcgSimulator;
import ch.schiller.host.FileBootloaderEnvironment;
import ch.schiller.host.HostDeviceInfo;
import ch.schiller.host.SimulatorEcgDeviceFactory;
import ch.schiller.recording.iectest.cts.CTSRecordingResult;
import ch.schiller.recording.iectest.cts.ECTSMeasurement;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import javafx.scene.layout.GridPane;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PerformanceTestPageTest {

    @Test
    void verdictFollowsTheSimulatorsGain() throws Exception {
        assertTrue(record(1.0).performanceTestResultProperty().get().isResultValid());
        // A gain of 1.3 scales the signal, so the overall result and the R amplitude per lead
        // fail.
        final CTSRecordingResult tooHigh = record(1.3).performanceTestResultProperty().get();
        assertFalse(tooHigh.isResultValid());
        assertFalse(tooHigh.getNormLeadMeasurementMap(ECTSMeasurement.R_AMPLITUDE).isResultValid());
        // the gain changes amplitudes only
        assertTrue(tooHigh.getNormGlobalMeasurementSet().isResultValid());
    }

    @Test
    void uploadsThePdfReportToTheFtpServerOfTheSettings(@TempDir final Path home) throws Exception {
        final int port = freePort();
        final FtpServer server = startFtpServer(port, home.resolve("ftp"));
        // Device info is backed by an environment file under the temporary home, which the test
        // never writes.
        ServiceLookup.add(new HostDeviceInfo(new FileBootloaderEnvironment(home.resolve("env"))));
        try {
            final PerformanceTestPage page = record(1.0);
            final GridPane test = Fx.call(() -> (GridPane) ((TabPane) page.getPage()).getTabs().get(0).getContent());
            // The upload button is found by its translated label in the grid of the first tab.
            final Button upload = Fx.call(() -> test.getChildren().stream().filter(Button.class::isInstance).map(Button.class::cast)
                    .filter(b -> b.getText().equals(I18N.translate(PerformanceTestPage.class, "maintenance.ecg.performancetest.Upload")))
                    .findFirst().orElseThrow());
            // The message label is the child right after the upload button.
            final Label message = Fx.call(() -> (Label) test.getChildren().get(test.getChildren().indexOf(upload) + 1));
            assertTrue(Fx.call(upload::isDisabled), "no FTP host");

            Fx.run(() -> {
                page.ftpHostProperty().set("localhost:" + port);
                page.ftpUserProperty().set("tester");
                // The wrong password makes the server reject the login, which the page reports in
                // the message label.
                page.ftpPasswordProperty().set("wrong");
                upload.fire();
            });
            Fx.await(() -> message.getText().startsWith("Upload failed: FTP login failed"), 15_000);

            Fx.run(() -> {
                page.ftpPasswordProperty().set("secret");
                upload.fire();
            });
            Fx.await(() -> message.getText().startsWith("Uploaded "), 15_000);
            final List<Path> files;
            try (Stream<Path> list = Files.list(home.resolve("ftp"))) {
                files = list.toList();
            }
            assertEquals(1, files.size());
            // Exactly one PDF: its name is noserial, an eight-digit and a six-digit group, and OK,
            // and its first four bytes are %PDF.
            assertTrue(files.get(0).getFileName().toString().matches("noserial_\\d{8}_\\d{6}_OK\\.pdf"), files::toString);
            assertEquals("%PDF", new String(Files.readAllBytes(files.get(0)), 0, 4));
        } finally {
            server.stop();
        }
    }

    @Test
    void resetsBeforeThePageNodeExists() throws Exception {
        final PerformanceTestPage page = Fx.call(PerformanceTestPage::new);
        // Passes if reset throws nothing when getPage was never called.
        Fx.run(page::reset);
    }

    private static PerformanceTestPage record(final double gain) throws Exception {
        final EcgSimulator simulator = startSimulator("CAL20160", 0, gain);
        ServiceLookup.add(new SimulatorEcgDeviceFactory());
        final PerformanceTestPage page = Fx.call(PerformanceTestPage::new);
        try {
            Fx.run(() -> {
                page.getPage();
                page.onDisplay();
                // Building the node, displaying and starting happen in one FX task, in that order.
                page.startPerformanceTest();
            });
            // Waits up to 30 seconds for a result; on timeout the finally block still hides the
            // page and closes the simulator.
            Fx.await(() -> page.performanceTestResultProperty().get() != null, 30_000);
            return page;
        } finally {
            Fx.run(page::onHide);
            simulator.close();
        }
    }

    private static FtpServer startFtpServer(final int port, final Path home) throws Exception {
        Files.createDirectories(home);
        final FtpServerFactory factory = new FtpServerFactory();
        final ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        final UserManager users = new PropertiesUserManagerFactory().createUserManager();
        final BaseUser user = new BaseUser();
        user.setName("tester");
        user.setPassword("secret");
        user.setHomeDirectory(home.toString());
        // The single user tester with password secret may write, with the given folder as home.
        user.setAuthorities(List.of(new WritePermission()));
        users.save(user);
        factory.setUserManager(users);
        final FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    private static int freePort() throws IOException {
        // Binding port 0 lets the system pick a free port, which is read before the socket is
        // closed again.
        try (ServerSocket probe = new ServerSocket(0)) {
            return probe.getLocalPort();
        }
    }

    /**
     * Starts the simulator on a free control port (and the next one) and points the settings at it.
     */
    static EcgSimulator startSimulator(final String dataset, final int pacemakerPerMinute, final double gain) throws IOException {
        // The port can be taken between the probe and the simulator's bind, so an IOException
        // retries with a new port; attempts 0 to 5 make six tries, and the sixth failure is
        // thrown.
        for (int attempt = 0;; attempt++) {
            try {
                final int port = freePort();
                final EcgSimulator simulator = EcgSimulator.start(port, dataset, pacemakerPerMinute, gain);
                // The properties are set only after the simulator has started, so a failed attempt
                // leaves them unchanged.
                System.setProperty("maintenance.simulator.host", "localhost");
                System.setProperty("maintenance.simulator.port", String.valueOf(port));
                return simulator;
            } catch (IOException ex) {
                if (attempt == 5) {
                    throw ex;
                }
            }
        }
    }
}
