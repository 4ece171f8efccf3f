// Host stand-in: parses the host's structured log files. One record a line,
// ISO-time<TAB>LEVEL<TAB>logger<TAB>message; following lines that start with white space are the
// record's stack trace.
package ch.schiller.services.log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public final class StructuredLogParser {

    private StructuredLogParser() {
    }

    public static List<LogRecord> parse(Path file) throws IOException {
        List<LogRecord> records = new ArrayList<>();
        LogRecord current = null;
        StringBuilder trace = new StringBuilder();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && Character.isWhitespace(line.charAt(0))) {
                if (current != null) {
                    trace.append(trace.length() > 0 ? "\n" : "").append(line.substring(1));
                }
                continue;
            }
            String[] fields = line.split("\t", 4);
            if (fields.length < 4) {
                continue;
            }
            finish(current, trace);
            current = new LogRecord(toLevel(fields[1].trim()), fields[3]);
            current.setInstant(toInstant(fields[0].trim()));
            current.setLoggerName(fields[2].trim());
            records.add(current);
        }
        finish(current, trace);
        return records;
    }

    private static void finish(LogRecord record, StringBuilder trace) {
        if (record != null && trace.length() > 0) {
            record.setThrown(new LogRecordThrowable(trace.toString()));
        }
        trace.setLength(0);
    }

    private static Instant toInstant(String text) {
        TemporalAccessor time = DateTimeFormatter.ISO_DATE_TIME.parse(text);
        return time.isSupported(ChronoField.OFFSET_SECONDS)
                ? Instant.from(time)
                : LocalDateTime.from(time).atZone(ZoneId.systemDefault()).toInstant();
    }

    private static Level toLevel(String level) {
        switch (level) {
            case "ERROR": return Level.SEVERE;
            case "WARN": return Level.WARNING;
            case "DEBUG": return Level.FINE;
            case "TRACE": return Level.FINER;
            default: return Level.parse(level);
        }
    }

    /** The logged stack trace as text; it carries no stack of its own. */
    public static final class LogRecordThrowable extends Throwable {

        public LogRecordThrowable(String trace) {
            super(trace, null, false, false);
        }
    }
}
