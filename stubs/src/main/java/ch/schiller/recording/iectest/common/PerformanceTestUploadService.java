// Host stand-in: uploads the PDF report of a performance test result to an FTP server
// (host[:port], user, password, file name).
package ch.schiller.recording.iectest.common;

import ch.schiller.recording.iectest.cts.CTSRecordingResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public final class PerformanceTestUploadService extends Service<Void> {

    private static final int TIMEOUT_MS = 10_000;

    private final StringProperty ftpServer = new SimpleStringProperty(this, "ftpServer");
    private final StringProperty ftpUsername = new SimpleStringProperty(this, "ftpUsername");
    private final StringProperty ftpPassword = new SimpleStringProperty(this, "ftpPassword");
    private final StringProperty fileName = new SimpleStringProperty(this, "fileName");
    private final ObjectProperty<CTSRecordingResult> testResult = new SimpleObjectProperty<>(this, "testResult");

    public StringProperty ftpServerProperty() {
        return ftpServer;
    }

    public StringProperty ftpUsernameProperty() {
        return ftpUsername;
    }

    public StringProperty ftpPasswordProperty() {
        return ftpPassword;
    }

    public StringProperty fileNameProperty() {
        return fileName;
    }

    public ObjectProperty<CTSRecordingResult> testResultProperty() {
        return testResult;
    }

    @Override
    protected Task<Void> createTask() {
        final String server = ftpServer.get() == null ? "" : ftpServer.get().trim();
        final String user = ftpUsername.get();
        final String password = ftpPassword.get();
        final String name = fileName.get();
        final CTSRecordingResult result = testResult.get();
        return new Task<>() {
            @Override
            protected Void call() throws Exception {
                try {
                    if (result == null) {
                        throw new IOException("No test result");
                    }
                    updateMessage("Creating report " + name);
                    final ByteArrayOutputStream pdf = new ByteArrayOutputStream();
                    NormTestReport.write(pdf, "Performance test " + name, List.of(result));
                    updateMessage("Connecting to " + server);
                    upload(server, user, password, name, new ByteArrayInputStream(pdf.toByteArray()));
                    updateMessage("Uploaded " + name);
                } catch (Exception ex) {
                    updateMessage("Upload failed: " + ex.getMessage());
                    throw ex;
                }
                return null;
            }
        };
    }

    private void upload(final String server, final String user, final String password, final String name, final InputStream data)
            throws IOException {
        final int colon = server.lastIndexOf(':');
        final String host = colon < 0 ? server : server.substring(0, colon);
        final int port = colon < 0 ? FTP.DEFAULT_PORT : Integer.parseInt(server.substring(colon + 1));
        final FTPClient ftp = new FTPClient();
        ftp.setConnectTimeout(TIMEOUT_MS);
        ftp.setDefaultTimeout(TIMEOUT_MS);
        try {
            ftp.connect(host, port);
            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
                throw new IOException("FTP server refused the connection: " + ftp.getReplyString());
            }
            if (!ftp.login(user == null ? "anonymous" : user, password == null ? "" : password)) {
                throw new IOException("FTP login failed: " + ftp.getReplyString());
            }
            ftp.enterLocalPassiveMode();
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            if (!ftp.storeFile(name, data)) {
                throw new IOException("FTP upload failed: " + ftp.getReplyString());
            }
            ftp.logout();
        } finally {
            if (ftp.isConnected()) {
                ftp.disconnect();
            }
        }
    }
}
