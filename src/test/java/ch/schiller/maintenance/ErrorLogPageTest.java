/*
 * Checks ErrorLogPage against log files in a temp folder. Records from the main file and a rotated
 * file must be merged and listed newest first. The details dialog of the selected record must show
 * its message and its stack lines. A missing folder must open the reader error dialog. Windows
 * left open are closed after each test.
 */
package ch.schiller.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.LogRecord;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ErrorLogPageTest {

    @TempDir
    Path logs;

    @AfterEach
    void tearDown() throws Exception {
        // Closing leftover windows keeps a dialog from one test from being found by the next
        // test's lookups.
        Fx.run(PageTestSupport::closeWindows);
    }

    @Test
    void listsRecordsNewestFirstWithDetails() throws Exception {
        // Tab-separated fields per record: timestamp, level, logger and message; continuation
        // lines begin with a tab.
        Files.writeString(logs.resolve("app.log"), "2024-03-01T10:00:00Z\tINFO\tch.a.Start\tstarted\n"
                + "2024-03-01T12:00:00Z\tERROR\tch.a.Store\tstore failed\n"
                + "\tjava.io.IOException: disk gone\n\t\tat ch.a.Store.write(Store.java:12)\n");
        // The rotated file's record lies in time between the two main-file records, so the list
        // only passes if both files are merged and sorted.
        Files.writeString(logs.resolve("app.log.1"), "2024-03-01T11:00:00Z\tWARN\tch.a.Net\tslow\n");
        ErrorLogPage page = new ErrorLogPage(logs.toString(), KeyCode.ENTER, null);
        ListView<LogRecord> list = Fx.call(() -> (ListView<LogRecord>) page.getPage().lookup(".list-view"));
        Fx.run(page::onDisplay);
        Fx.await(() -> list.getItems().size() == 3, 10_000);
        // Sorted by timestamp, newest first: 12:00, 11:00, then 10:00.
        assertEquals(List.of("store failed", "slow", "started"),
                Fx.call(() -> list.getItems().stream().map(LogRecord::getMessage).toList()));

        Fx.run(() -> list.getSelectionModel().select(0));
        // Queued with runLater instead of run and wait; the dialog is then polled for below.
        Platform.runLater(() -> PageTestSupport.action(page, "ShowLogRecordDetails").fire());
        Fx.await(() -> PageTestSupport.dialog("LogRecordDetailsDlg") != null, 10_000);
        Fx.run(() -> {
            assertEquals("store failed", ((Label) PageTestSupport.dialog("LogRecordDetailsDlg").lookup(".message-label")).getText());
            // Each stack line loses one leading tab; the first keeps a space in place of its tab.
            assertEquals(" java.io.IOException: disk gone\n\tat ch.a.Store.write(Store.java:12)\n",
                    ((TextArea) PageTestSupport.dialog("LogRecordDetailsDlg").lookup(".text-area")).getText());
        });
    }

    @Test
    void missingFolderShowsError() throws Exception {
        // The folder does not exist; an error dialog must appear after onDisplay.
        ErrorLogPage page = new ErrorLogPage(logs.resolve("missing").toString(), KeyCode.ENTER, null);
        Fx.run(() -> page.getPage());
        Fx.run(page::onDisplay);
        Fx.await(() -> PageTestSupport.dialog("LogReaderErrorDialog") != null, 10_000);
    }
}
