package ch.schiller.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.host.EndTestServer;
import ch.schiller.host.FileBootloaderEnvironment;
import ch.schiller.host.HostDeviceInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UploadDeviceInfoPageTest {

    @TempDir
    Path dir;

    @AfterEach
    void tearDown() throws Exception {
        System.clearProperty("maintenance.model");
        Fx.run(FGTestSupport::closeWindows);
    }

    private void upload(UploadDeviceInfoPage page, String url) throws Exception {
        Fx.run(() -> {
            ((TextField) page.getPage().lookup(".text-field")).setText(url);
            FGTestSupport.action(page, "UploadDeviceInfo").fire();
        });
    }

    @Test
    void serverReceivesSerialNumberAndModel() throws Exception {
        System.setProperty("maintenance.model", "TEST-MODEL");
        Files.writeString(dir.resolve("env"), "serial_number=1234.567890\n");
        ServiceLookup.add(new HostDeviceInfo(new FileBootloaderEnvironment(dir.resolve("env"))));
        try (EndTestServer server = EndTestServer.start(0, dir.resolve("received"))) {
            UploadDeviceInfoPage page = new UploadDeviceInfoPage();
            upload(page, "http://localhost:" + server.getPort() + "/webservice");
            Fx.await(() -> page.getPage().lookupAll(".label").stream()
                    .anyMatch(n -> "Device info uploaded".equals(((Label) n).getText())), 10_000);
            List<Path> files;
            try (Stream<Path> list = Files.list(dir.resolve("received"))) {
                files = list.toList();
            }
            assertEquals(1, files.size());
            String body = Files.readString(files.get(0));
            assertTrue(body.contains("serialNumber=1234.567890") && body.contains("deviceModel=TEST-MODEL"), body);
        }
    }

    @Test
    void invalidUrlShowsError() throws Exception {
        upload(new UploadDeviceInfoPage(), "no url");
        Fx.await(() -> FGTestSupport.dialog("ServerUrlErrorDialog") != null, 10_000);
    }
}
