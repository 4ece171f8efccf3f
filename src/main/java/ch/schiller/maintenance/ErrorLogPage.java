/*
 * Shows the device's error log as a list, newest record first, read in the background by a log
 * reader service each time the page is displayed. The log directory comes from a system property
 * or, when that is unset, from the constructor argument. Building the page node creates the
 * reader, then a details action, then the list view. The list's selection drives the
 * selectedRecord property that both enables the action and feeds the details dialog, which shows
 * the record's message and any stack trace.
 */
package ch.schiller.maintenance;

import ch.schiller.commons.I18N;
import ch.schiller.services.log.ErrorLogReaderService;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.FTDialog;
import ch.schiller.ui.log.LogRecordCell;
import ch.schiller.ui.workflow.ActivityAction;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.logging.LogRecord;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ErrorLogPage extends AbstractSettingsPage {

    private static final Logger LOG = LoggerFactory.getLogger(ErrorLogPage.class);

    /**
     * System property name for the log file directory. If the property is not set, the device log path given to the constructor is used.
     */
    public static final String SYSPROP_LOGFILE_PATH = "ft.logfile.path";

    /**
     * Resolved once in the constructor; later changes to the system property have no effect on
     * this page.
     */
    private final String logFileDirectory;

    private final ObservableList<LogRecord> logRecords = FXCollections.observableArrayList();

    /**
     * Sorted view over logRecords; the list view shows this view while the reader result is
     * written into logRecords.
     */
    private final SortedList<LogRecord> sortedLogRecords = logRecords.sorted();

    private final ObjectProperty<LogRecord> selectedRecord = new SimpleObjectProperty<>();

    /**
     * Key that opens the details dialog from the list; each pressed key's code is compared with
     * it.
     */
    private final KeyCode displayLogDetails;

    /**
     * Assigned only in createSettingsPageNode, so onDisplay relies on the node having been built
     * first.
     */
    private ErrorLogReaderService logReaderService;

    public ErrorLogPage(@Nonnull String deviceLogPath, KeyCode displayLogDetails, Path usbMountBasePath) {
        super(I18N.translate(ErrorLogPage.class, "maintenance.logger.errorlog.title"), null);
        this.displayLogDetails = displayLogDetails;
        // System.getProperty returns the property when set, else deviceLogPath; with
        // ft.logfile.path unset, the reader uses deviceLogPath.
        this.logFileDirectory = System.getProperty(SYSPROP_LOGFILE_PATH, deviceLogPath);
        // Orders newest first: records with millis 1000 and 2000 appear as 2000, then 1000.
        this.sortedLogRecords.setComparator(Comparator.comparing(LogRecord::getMillis).reversed());
    }

    @Override
    public int getPosition() {
        return 200;
    }

    @Override
    protected Node createSettingsPageNode() {
        // Services must come first because initializeView binds to
        // logReaderService.runningProperty() and would fail on a null reader.
        initializeServices();
        initializeActions();
        return initializeView();
    }

    private Node initializeView() {
        GridPane page = new GridPane();
        page.setVgap(5.d);
        page.setHgap(5.d);

        ProgressIndicator indicator = new ProgressIndicator();
        // The indicator and the list swap visibility on the reader's running state, so only one of
        // the two stacked nodes shows at a time.
        indicator.visibleProperty().bind(logReaderService.runningProperty());

        ListView<LogRecord> errorLogView = new ListView<>(sortedLogRecords);
        errorLogView.setCellFactory(listView -> new LogRecordCell(false));
        errorLogView.visibleProperty().bind(logReaderService.runningProperty().not());

        errorLogView.addEventHandler(KeyEvent.KEY_PRESSED, (event) -> {
            // The selection check keeps showLogRecordDetails from dereferencing a null
            // selectedRecord.
            if (event.getCode() == displayLogDetails && errorLogView.getSelectionModel().getSelectedItem() != null) {
                showLogRecordDetails();
            }
        });
        // This is a one-way bind, so selectedRecord changes only through the list selection.
        selectedRecord.bind(errorLogView.getSelectionModel().selectedItemProperty());

        StackPane logList = new StackPane(indicator, errorLogView);
        GridPane.setVgrow(logList, Priority.ALWAYS);
        GridPane.setHgrow(logList, Priority.ALWAYS);
        page.add(logList, 0, 0);

        return page;
    }

    private void initializeActions() {
        ActivityAction showDetails = new ActivityAction("ShowLogRecordDetails",
                I18N.translate(ErrorLogPage.class, "maintenance.logger.errorlog.showDetails.Text"), null,
                (e) -> {
                    showLogRecordDetails();
                });
        showDetails.setPosition(5);
        // The action is enabled only while a record is selected, which guards the same null case
        // as the key handler.
        showDetails.disabledProperty().bind(selectedRecord.isNull());
        getSettingsActions().add(showDetails);
    }

    private void initializeServices() {
        logReaderService = new ErrorLogReaderService(Paths.get(logFileDirectory));
        // setAll replaces the whole list with the reader's result in a single change.
        logReaderService.setOnSucceeded(e -> logRecords.setAll(logReaderService.getValue()));
        // On failure the list stays as onDisplay left it, empty, and a dialog shows the exception
        // message.
        logReaderService.setOnFailed(e -> {
            Dialogs.showError(
                    I18N.translate(ErrorLogPage.class,
                            "maintenance.logger.errorlog.errorWhileReadingLogs.title"),
                    I18N.translate(ErrorLogPage.class,
                            "maintenance.logger.errorlog.errorWhileReadingLogs.text",
                            logReaderService.getException().getMessage()),
                    "LogReaderErrorDialog");
        });
    }

    private void showLogRecordDetails() {
        FTDialog dialog = new FTDialog(
                I18N.translate(ErrorLogPage.class, "maintenance.logger.errorlog.detailsDlg.Title"),
                null, Alert.AlertType.NONE, "LogRecordDetailsDlg");

        BorderPane content = new BorderPane();
        content.getStyleClass().add("errorlog-dialog");

        Label messageLbl = new Label(selectedRecord.get().getMessage());
        messageLbl.getStyleClass().add("message-label");
        messageLbl.setWrapText(true);

        content.setTop(messageLbl);

        // Records without a throwable get an empty text area instead of a trace.
        TextArea stackTraceField = new TextArea(selectedRecord.get().getThrown() != null ? getStackTrace(selectedRecord.get().getThrown()) : "");
        stackTraceField.setEditable(false);
        content.setCenter(stackTraceField);

        dialog.getDialogPane().setContent(content);

        ButtonType okButton = new ButtonType(I18N.translate(ErrorLogPage.class, "maintenance.logger.errorlog.detailsDlg.Ok.Text"),
                ButtonBar.ButtonData.OK_DONE);
        dialog.addButton(okButton, "OkButton");

        dialog.showDialogAndWait();
    }

    private String getStackTrace(Throwable throwable) {
        StringWriter stackTraceWriter = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackTraceWriter));
        String stackTrace = stackTraceWriter.toString();
        // Removes every occurrence of that class-name prefix, including on "Caused by:" lines, so
        // trace lines show only the text that follows it.
        return stackTrace.replace("ch.schiller.services.log.StructuredLogParser$LogRecordThrowable:", "");

    }

    @Override
    public void onDisplay() {
        super.onDisplay();
        // Clearing first keeps stale records from showing if the read fails; restart() cancels a
        // read still running and starts a fresh one.
        logRecords.clear();
        logReaderService.restart();
    }

}
