// Host stand-in: reads the print spooler's log, one entry per line in the order written.
package ch.schiller.thermalprinter.services;

import ch.schiller.thermalprinter.PrintSpooler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

public final class PrintLogReaderService extends Service<List<String>> {

    private final PrintSpooler spooler;

    public PrintLogReaderService(PrintSpooler spooler) {
        this.spooler = spooler;
    }

    public List<String> getPrintLogEntries() {
        return getValue() == null ? List.of() : getValue();
    }

    @Override
    protected Task<List<String>> createTask() {
        return new Task<>() {
            @Override
            protected List<String> call() throws Exception {
                Path file = spooler.getLogFile();
                return Files.exists(file) ? Files.readAllLines(file) : List.of();
            }
        };
    }
}
