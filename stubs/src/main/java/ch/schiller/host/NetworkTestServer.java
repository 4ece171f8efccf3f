// Host stand-in: the network test server beside the device. Port 7070 reads and discards, 7071
// sends until the client closes, 7072 takes "int idx, int len, long crc, data" and answers idx
// and the CRC32 it computed over the data.
package ch.schiller.host;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NetworkTestServer implements AutoCloseable {

    private static final Logger LOG = LoggerFactory.getLogger(NetworkTestServer.class);

    /** The ports the device's network test connects to. */
    public static final int SINK_PORT = 7070;
    public static final int SOURCE_PORT = 7071;
    public static final int PACKAGE_PORT = 7072;

    private interface Handler {
        void handle(Socket socket) throws IOException;
    }

    private final List<ServerSocket> serverSockets = new ArrayList<>();

    private NetworkTestServer() {
    }

    public static NetworkTestServer start() throws IOException {
        NetworkTestServer server = new NetworkTestServer();
        try {
            server.listen(SINK_PORT, NetworkTestServer::discard);
            server.listen(SOURCE_PORT, NetworkTestServer::send);
            server.listen(PACKAGE_PORT, NetworkTestServer::answerPackage);
        } catch (IOException ex) {
            server.close();
            throw ex;
        }
        return server;
    }

    public static void main(String... args) throws Exception {
        start();
        LOG.info("Network test server listening on ports {}, {}, {}", SINK_PORT, SOURCE_PORT, PACKAGE_PORT);
        Thread.currentThread().join();
    }

    private void listen(int port, Handler handler) throws IOException {
        ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        serverSockets.add(serverSocket);
        daemon(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    daemon(() -> {
                        try (socket) {
                            handler.handle(socket);
                        } catch (IOException ex) {
                            LOG.debug("Connection on port {} ended: {}", port, ex.getMessage());
                        }
                    });
                } catch (IOException ex) {
                    LOG.debug("Port {} closed", port);
                }
            }
        });
    }

    private static void discard(Socket socket) throws IOException {
        InputStream input = socket.getInputStream();
        byte[] buffer = new byte[64 * 1024];
        while (input.read(buffer) >= 0) {
            // discard
        }
    }

    private static void send(Socket socket) throws IOException {
        OutputStream output = socket.getOutputStream();
        byte[] buffer = new byte[64 * 1024];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = (byte) i;
        }
        while (true) {
            output.write(buffer);
        }
    }

    private static void answerPackage(Socket socket) throws IOException {
        DataInputStream input = new DataInputStream(socket.getInputStream());
        int idx = input.readInt();
        int length = input.readInt();
        input.readLong();
        byte[] data = new byte[length];
        input.readFully(data);
        CRC32 crc = new CRC32();
        crc.update(data);
        DataOutputStream output = new DataOutputStream(socket.getOutputStream());
        output.writeInt(idx);
        output.writeLong(crc.getValue());
        output.flush();
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "network-test-server");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void close() {
        for (ServerSocket serverSocket : serverSockets) {
            try {
                serverSocket.close();
            } catch (IOException ex) {
                LOG.debug("Close failed", ex);
            }
        }
    }
}
