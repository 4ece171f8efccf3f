// Host stand-in: the host's list cell for a log record (time, level, logger, message).
package ch.schiller.ui.log;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.logging.LogRecord;

import javafx.scene.control.ListCell;

public class LogRecordCell extends ListCell<LogRecord> {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneId.systemDefault());

    private final boolean showThrown;

    /**
     * @param showThrown whether the throwable's text is shown below the message
     */
    public LogRecordCell(boolean showThrown) {
        this.showThrown = showThrown;
    }

    @Override
    protected void updateItem(LogRecord item, boolean empty) {
        super.updateItem(item, empty);
        if (empty || item == null) {
            setText(null);
            return;
        }
        String text = String.format("%s  %s  %s  %s", TIME.format(item.getInstant()), item.getLevel(),
                item.getLoggerName(), item.getMessage());
        if (showThrown && item.getThrown() != null) {
            text += "\n" + item.getThrown();
        }
        setText(text);
    }
}
