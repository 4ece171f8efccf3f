// Host stand-in: a byte connection to a peripheral device (serial port, ...).
package ch.schiller.ecg.dataprocessor.spi.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IDeviceConnection {

    void open() throws IOException;

    /** Closes the streams; a thread blocked on them returns with an exception. */
    void close();

    InputStream getInputStream();

    OutputStream getOutputStream();
}
