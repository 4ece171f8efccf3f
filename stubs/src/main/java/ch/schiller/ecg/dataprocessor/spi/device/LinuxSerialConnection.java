// Host stand-in: a serial port opened as a Linux tty device; the baud rate is set with stty.
package ch.schiller.ecg.dataprocessor.spi.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinuxSerialConnection implements IDeviceConnection {

    private static final Logger LOG = LoggerFactory.getLogger(LinuxSerialConnection.class);

    private final String devicePath;
    private final int baudRate;
    private final boolean hardwareFlowControl;
    // Interruptible channels: closing them, or interrupting a thread blocked on them, ends a
    // blocked read or write; one channel per direction so reading never blocks writing.
    private FileChannel readChannel;
    private FileChannel writeChannel;
    private InputStream in;
    private OutputStream out;

    public LinuxSerialConnection(final String devicePath, final int baudRate, final boolean hardwareFlowControl) {
        this.devicePath = devicePath;
        this.baudRate = baudRate;
        this.hardwareFlowControl = hardwareFlowControl;
    }

    @Override
    public synchronized void open() throws IOException {
        try {
            configurePort();
            readChannel = FileChannel.open(Path.of(devicePath), StandardOpenOption.READ);
            writeChannel = FileChannel.open(Path.of(devicePath), StandardOpenOption.WRITE);
        } catch (IOException ex) {
            LOG.error("Cannot open serial port {}: {}", devicePath, ex.getMessage());
            close();
            throw ex;
        }
        in = Channels.newInputStream(readChannel);
        out = Channels.newOutputStream(writeChannel);
    }

    private void configurePort() throws IOException {
        final List<String> command = new ArrayList<>(List.of("stty", "-F", devicePath, String.valueOf(baudRate), "raw", "-echo"));
        if (hardwareFlowControl) {
            command.add("crtscts");
        }
        final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        try {
            if (process.waitFor() != 0) {
                throw new IOException(output.isEmpty() ? "stty failed for " + devicePath : output);
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while configuring " + devicePath, ex);
        }
    }

    @Override
    public synchronized void close() {
        for (FileChannel channel : new FileChannel[] {readChannel, writeChannel}) {
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ex) {
                    LOG.warn("Closing {} failed", devicePath, ex);
                }
            }
        }
    }

    @Override
    public InputStream getInputStream() {
        return in;
    }

    @Override
    public OutputStream getOutputStream() {
        return out;
    }

    @Override
    public String toString() {
        return devicePath + "@" + baudRate;
    }
}
