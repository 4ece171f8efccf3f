// Host stand-in: device thread writing the messages of a queue to a connection until the
// connection closes or the thread is interrupted.
package ch.schiller.ecg.dataprocessor.spi.device;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MessageWriter<T> implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(MessageWriter.class);

    @FunctionalInterface
    public interface IMessageSerializer<T> {
        void serialize(T message, DataOutputStream out) throws IOException;
    }

    private final IDeviceConnection connection;
    private final IMessageSerializer<T> serializer;
    private final BlockingQueue<T> queue;

    public MessageWriter(final IDeviceConnection connection, final IMessageSerializer<T> serializer, final BlockingQueue<T> queue) {
        this.connection = connection;
        this.serializer = serializer;
        this.queue = queue;
    }

    @Override
    public void run() {
        final DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        try {
            while (!Thread.currentThread().isInterrupted()) {
                serializer.serialize(queue.take(), out);
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        } catch (IOException ex) {
            LOG.debug("Writer on {} ended: {}", connection, ex.toString());
        }
    }
}
