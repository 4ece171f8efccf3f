/*
 * Checks that the upload device info page sends two values to a local EndTestServer, whose URL is
 * given in the page's text field: the serial number from the environment file and the model from
 * the maintenance.model property. The server must save a body holding both.
 */
package ch.schiller.maintenance;

import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.host.EndTestServer;
import ch.schiller.host.FileBootloaderEnvironment;
import ch.schiller.host.HostDeviceInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UploadDeviceInfoPageTest {

    @TempDir
    Path dir;

    @Test
    void serverReceivesSerialNumberAndModel() throws Exception {
        System.setProperty("maintenance.model", "TEST-MODEL");
        Files.writeString(dir.resolve("env"), "serial_number=1234.567890\n");
        ServiceLookup.add(new HostDeviceInfo(new FileBootloaderEnvironment(dir.resolve("env"))));
        UploadDeviceInfoPage page = new UploadDeviceInfoPage();
        // Port 0 lets the server take a free port, which getPort reads back for the URL; received
        // bodies go to the in folder.
        try (EndTestServer server = EndTestServer.start(0, dir.resolve("in"))) {
            Fx.run(() -> {
                ((TextField) page.getPage().lookup(".text-field")).setText("http://localhost:" + server.getPort() + "/ws");
                PageTestSupport.action(page, "UploadDeviceInfo").fire();
            });
            Fx.await(() -> page.getPage().lookupAll(".label").stream()
                    .anyMatch(n -> "Device info uploaded".equals(((Label) n).getText())), 10_000);
        } finally {
            // Cleared so the model property does not reach other tests.
            System.clearProperty("maintenance.model");
        }
        try (Stream<Path> files = Files.list(dir.resolve("in"))) {
            String body = Files.readString(files.findFirst().orElseThrow());
            assertTrue(body.contains("serialNumber=1234.567890\ndeviceModel=TEST-MODEL"), body);
        }
    }
}
