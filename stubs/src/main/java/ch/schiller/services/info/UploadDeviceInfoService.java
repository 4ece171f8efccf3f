// Host stand-in: posts the device information (serial number, model) to the end-test server's
// base URI over HTTP; the message tells the progress and a failure.
package ch.schiller.services.info;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.services.spi.SerialNumber;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Objects;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UploadDeviceInfoService extends Service<Void> {

    private static final Logger LOG = LoggerFactory.getLogger(UploadDeviceInfoService.class);

    private URI serverBaseUri;

    public void setServerBaseUri(URI serverBaseUri) {
        this.serverBaseUri = serverBaseUri;
    }

    @Override
    protected Task<Void> createTask() {
        URI uri = serverBaseUri;
        return new Task<>() {
            @Override
            protected Void call() throws Exception {
                try {
                    upload(Objects.requireNonNull(uri, "No server URL"));
                } catch (Exception ex) {
                    LOG.error("Upload of the device info failed", ex);
                    updateMessage("Upload failed: " + (ex.getMessage() != null ? ex.getMessage() : ex));
                    throw ex;
                }
                return null;
            }

            private void upload(URI uri) throws IOException, InterruptedException {
                IDeviceInfo deviceInfo = ServiceLookup.lookup(IDeviceInfo.class);
                SerialNumber serialNumber = deviceInfo.getSerialNumber();
                String body = "serialNumber=" + (serialNumber != null ? serialNumber.getAsString() : "") + "\n"
                        + "deviceModel=" + deviceInfo.getDeviceModel() + "\n";
                updateMessage("Connecting to " + uri + " ...");
                HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
                HttpRequest request = HttpRequest.newBuilder(uri).timeout(Duration.ofSeconds(30))
                        .header("Content-Type", "text/plain; charset=UTF-8")
                        .POST(HttpRequest.BodyPublishers.ofString(body)).build();
                updateMessage("Uploading device info ...");
                HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
                if (response.statusCode() / 100 != 2) {
                    throw new IOException("Server answered " + response.statusCode());
                }
                updateMessage("Device info uploaded");
            }
        };
    }
}
