// Host stand-in: the end-test server the device uploads its information to. An HTTP server that
// stores each request body it receives as a file in its folder.
package ch.schiller.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EndTestServer implements AutoCloseable {

    private static final Logger LOG = LoggerFactory.getLogger(EndTestServer.class);

    private final HttpServer server;
    private final Path folder;
    private final AtomicInteger count = new AtomicInteger();

    private EndTestServer(int port, Path folder) throws IOException {
        this.folder = Files.createDirectories(folder);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the server; port 0 takes a free port. */
    public static EndTestServer start(int port, Path folder) throws IOException {
        EndTestServer endTestServer = new EndTestServer(port, folder);
        endTestServer.server.start();
        LOG.info("End-test server on port {} stores into {}", endTestServer.getPort(), folder);
        return endTestServer;
    }

    /** Arguments: [port] [folder]; defaults from HostSettings. */
    public static void main(String... args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : HostSettings.endTestServerPort();
        Path folder = args.length > 1 ? Path.of(args[1]) : HostSettings.endTestFolder();
        start(port, folder);
        Thread.currentThread().join();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            byte[] body;
            try (InputStream input = exchange.getRequestBody()) {
                body = input.readAllBytes();
            }
            Path file = folder.resolve(String.format("upload-%d-%03d.txt", System.currentTimeMillis(), count.incrementAndGet()));
            Files.write(file, body);
            LOG.info("Stored {} bytes from {} into {}", body.length, exchange.getRequestURI(), file);
            byte[] answer = "OK\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(answer);
            }
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
