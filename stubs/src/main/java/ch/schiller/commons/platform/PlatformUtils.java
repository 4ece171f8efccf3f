// Host stand-in: the host's OS helpers (Linux: sync, drop_caches).
package ch.schiller.commons.platform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PlatformUtils {

    private static final Logger LOG = LoggerFactory.getLogger(PlatformUtils.class);
    private static final Path DROP_CACHES = Path.of("/proc/sys/vm/drop_caches");

    private PlatformUtils() {
    }

    /** Writes dirty pages out and drops the page cache; false when this is not allowed. */
    public static boolean clearOSCaches() {
        try {
            flushDiskCache();
            Files.writeString(DROP_CACHES, "3\n");
            return true;
        } catch (IOException e) {
            LOG.warn("Clearing OS caches failed: {}", e.toString());
            return false;
        }
    }

    /** Writes all dirty file data out to the disks (sync). */
    public static void flushDiskCache() throws IOException {
        ProcessUtils.forkAndWait(Path.of("sync"));
    }
}
