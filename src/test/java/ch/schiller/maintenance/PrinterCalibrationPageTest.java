/*
 * Points the printer at a folder under the temporary directory through the maintenance.printer
 * property, then checks calibration. On success the state goes from CALIBRATING to SUCCESS, and
 * calibration.txt and a one-line spooler.log appear. When the printer folder cannot be created,
 * the state becomes FAILED and the output area names the folder.
 */
package ch.schiller.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.maintenance.PrinterCalibrationPage.ECalibrationState;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.Parent;
import javafx.scene.control.TextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrinterCalibrationPageTest {

    @TempDir
    Path home;

    @Test
    void calibrationSucceeds() throws Exception {
        System.setProperty("maintenance.printer", home.resolve("printer").toString());
        PrinterCalibrationPage page = Fx.call(PrinterCalibrationPage::new);

        // Read in the same FX task as the call, so the state is seen before the calibration can
        // finish.
        assertEquals(ECalibrationState.CALIBRATING, Fx.call(() -> {
            page.calibratePrinter();
            return page.calibrationStateProperty().get();
        }));
        Fx.await(() -> page.calibrationStateProperty().get() == ECalibrationState.SUCCESS, 10_000);
        assertTrue(Files.exists(home.resolve("printer/calibration.txt")));
        Path log = home.resolve("printer/spooler.log");
        // The spooler log may be written after SUCCESS, so the test waits for it to hold exactly
        // one line.
        Fx.await(() -> Files.exists(log) && Files.readAllLines(log).size() == 1, 10_000);
    }

    @Test
    void printerThatCannotWriteFailsWithTheMessage() throws Exception {
        // With a regular file as parent, the printer folder below it cannot be created.
        Path notAFolder = Files.writeString(home.resolve("file"), "");
        System.setProperty("maintenance.printer", notAFolder.resolve("printer").toString());
        PrinterCalibrationPage page = Fx.call(PrinterCalibrationPage::new);
        TextArea output = Fx.call(() -> (TextArea) ((Parent) page.getPage()).getChildrenUnmodifiable().stream()
                .filter(TextArea.class::isInstance).findFirst().orElseThrow());

        Fx.run(page::calibratePrinter);
        Fx.await(() -> page.calibrationStateProperty().get() == ECalibrationState.FAILED, 10_000);
        String text = Fx.call(output::getText);
        assertTrue(text.contains(notAFolder.resolve("printer").toString()), text);
    }
}
