// Host stand-in: device thread reading messages from a connection into a queue until the stream
// ends, the connection closes or the thread is interrupted.
package ch.schiller.ecg.dataprocessor.spi.device;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MessageReader<T> implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(MessageReader.class);

    /** Reads one message; null at the end of the stream. */
    @FunctionalInterface
    public interface IMessageDeserializer<T> {
        T deserialize(DataInputStream in) throws IOException;
    }

    private final IDeviceConnection connection;
    private final IMessageDeserializer<T> deserializer;
    private final BlockingQueue<T> queue;

    public MessageReader(final IDeviceConnection connection, final IMessageDeserializer<T> deserializer, final BlockingQueue<T> queue) {
        this.connection = connection;
        this.deserializer = deserializer;
        this.queue = queue;
    }

    @Override
    public void run() {
        final DataInputStream in = new DataInputStream(connection.getInputStream());
        try {
            while (!Thread.currentThread().isInterrupted()) {
                final T message = deserializer.deserialize(in);
                if (message == null) {
                    LOG.debug("End of stream on {}", connection);
                    break;
                }
                queue.put(message);
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        } catch (IOException ex) {
            // closing the connection on disconnect ends a blocked read this way
            LOG.debug("Reader on {} ended: {}", connection, ex.toString());
        }
    }
}
