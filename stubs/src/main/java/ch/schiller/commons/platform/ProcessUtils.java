// Host stand-in: runs a program and returns its output lines.
package ch.schiller.commons.platform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class ProcessUtils {

    private ProcessUtils() {
    }

    /**
     * Runs the program with the arguments and waits for it.
     *
     * @return the lines it wrote (standard output and error)
     * @throws IOException when it cannot be started or exits with a non-zero code
     */
    public static List<String> forkAndWait(Path program, String... args) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(program.toString());
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lines.add(line);
            }
            int exitCode = process.waitFor();
            if (exitCode != 0) {
                throw new IOException(program + " exited with " + exitCode + ": " + String.join("\n", lines));
            }
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            throw new IOException(program + " interrupted", e);
        }
        return lines;
    }
}
