// Host stand-in: the device's bootloader environment, kept as a key=value file at
// HostSettings.bootloaderEnvironment().
package ch.schiller.host;

import ch.schiller.services.embedded.IBootloaderEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class FileBootloaderEnvironment implements IBootloaderEnvironment {

    private final Path file;

    public FileBootloaderEnvironment() {
        this(HostSettings.bootloaderEnvironment());
    }

    public FileBootloaderEnvironment(Path file) {
        this.file = file;
    }

    @Override
    public synchronized String getValue(String key) {
        for (String line : readLines()) {
            if (line.startsWith(key + "=")) {
                return line.substring(key.length() + 1);
            }
        }
        return null;
    }

    @Override
    public synchronized void setValue(String key, String value) {
        List<String> lines = new ArrayList<>(readLines());
        lines.removeIf(line -> line.startsWith(key + "="));
        lines.add(key + "=" + value);
        try {
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            Files.write(file, lines, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    private List<String> readLines() {
        try {
            return Files.exists(file) ? Files.readAllLines(file, StandardCharsets.UTF_8) : List.of();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
