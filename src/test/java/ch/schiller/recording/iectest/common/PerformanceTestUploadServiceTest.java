package ch.schiller.recording.iectest.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.data.sample.cts.ECTSNoise;
import ch.schiller.ecg.data.sample.cts.ECTSNormData;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.maintenance.Fx;
import ch.schiller.recording.iectest.cts.CTSRecordingResult;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.concurrent.Worker;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PerformanceTestUploadServiceTest {

    @Test
    void uploadsThePdfReport(@TempDir final Path home) throws Exception {
        final int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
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
        user.setAuthorities(List.of(new WritePermission()));
        users.save(user);
        factory.setUserManager(users);
        final FtpServer server = factory.createServer();
        server.start();
        try {
            final ECTSNormData data = ECTSNormData.ANE20001;
            final CTSRecordingResult result = CTSRecordingResult.evaluate(data.name(), data.getBeat(), data.loadData1kHz(ECTSNoise.NoNoise),
                    EPowerlineFilter.OFF);
            final PerformanceTestUploadService service = Fx.call(PerformanceTestUploadService::new);
            Fx.run(() -> {
                service.ftpServerProperty().set("localhost:" + port);
                service.ftpUsernameProperty().set("tester");
                service.ftpPasswordProperty().set("wrong");
                service.testResultProperty().set(result);
                service.fileNameProperty().set("1234_OK.pdf");
                service.start();
            });
            Fx.await(() -> service.getState() == Worker.State.FAILED, 15_000);

            Fx.run(() -> {
                service.ftpPasswordProperty().set("secret");
                service.restart();
            });
            Fx.await(() -> service.getState() == Worker.State.SUCCEEDED, 15_000);
            final byte[] pdf = Files.readAllBytes(home.resolve("1234_OK.pdf"));
            assertEquals("%PDF", new String(pdf, 0, 4));
            assertTrue(Fx.call(service::getMessage).contains("1234_OK.pdf"));
        } finally {
            server.stop();
        }
    }
}
