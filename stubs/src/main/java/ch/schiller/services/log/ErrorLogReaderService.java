// Host stand-in: reads the records of every file in the log folder; a missing folder fails the
// service.
package ch.schiller.services.log;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.LogRecord;
import java.util.stream.Stream;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

public final class ErrorLogReaderService extends Service<List<LogRecord>> {

    private final Path logFolder;

    public ErrorLogReaderService(Path logFolder) {
        this.logFolder = logFolder;
    }

    @Override
    protected Task<List<LogRecord>> createTask() {
        return new Task<>() {
            @Override
            protected List<LogRecord> call() throws Exception {
                List<Path> files;
                try (Stream<Path> list = Files.list(logFolder)) {
                    files = list.filter(Files::isRegularFile).sorted().toList();
                }
                List<LogRecord> records = new ArrayList<>();
                for (Path file : files) {
                    records.addAll(StructuredLogParser.parse(file));
                }
                return records;
            }
        };
    }
}
