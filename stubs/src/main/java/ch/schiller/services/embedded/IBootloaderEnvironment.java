// Host stand-in: the bootloader environment of the device, a set of named values.
package ch.schiller.services.embedded;

import javax.annotation.CheckForNull;

public interface IBootloaderEnvironment {

    /** The value, or null when the key is not set. */
    @CheckForNull
    String getValue(String key);

    void setValue(String key, String value);
}
