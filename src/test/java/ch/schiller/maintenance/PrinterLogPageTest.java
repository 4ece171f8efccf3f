/*
 * Checks that the printer log page lists jobs. With an empty printer folder the list shows only
 * the translated empty-log text; after a calibration job is added, its single entry ends with "
 * PrinterCalibrationJob printed".
 */
package ch.schiller.maintenance;

import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.I18N;
import ch.schiller.services.datamanager.PrinterDevice;
import ch.schiller.thermalprinter.jobs.PrinterCalibrationJob;

import java.nio.file.Path;
import java.util.List;

import javafx.scene.control.ListView;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrinterLogPageTest {

    @Test
    void listsTheJobsPrintedSoFar(@TempDir final Path printer) throws Exception {
        System.setProperty("maintenance.printer", printer.toString());
        final PrinterLogPage page = Fx.call(PrinterLogPage::new);
        @SuppressWarnings("unchecked")
        final ListView<String> list = Fx.call(() -> (ListView<String>) page.getPage().lookup(".list-view"));

        Fx.run(page::onDisplay);
        final List<String> empty = List.of(I18N.translate(PrinterLogPage.class, "maintenance.printer.log.emptylog.text"));
        Fx.await(() -> list.getItems().equals(empty), 10_000);

        // the log is read again on each display, until it shows the job
        PrinterDevice.addPrintJob(new PrinterCalibrationJob());
        Fx.await(() -> {
            final boolean shown = list.getItems().size() == 1 && list.getItems().get(0).endsWith(" PrinterCalibrationJob printed");
            if (!shown) {
                // The condition runs on the FX thread, so onDisplay can be called from it to read
                // the log again before the next poll.
                page.onDisplay();
            }
            return shown;
        }, 10_000);
    }
}
