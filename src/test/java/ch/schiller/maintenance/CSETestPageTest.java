/*
 * Runs the CSE auto test end to end against a local ECG simulator. The page is built and shown,
 * the first CSE dataset is selected, the host is set to localhost and the service is restarted.
 * After success, the first result must be valid, and the second export type must write a PDF into
 * the stick folder whose text contains the dataset name followed by ": OK". The page is hidden and
 * the simulator closed even when an assertion fails.
 */
package ch.schiller.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.host.EcgSimulator;
import ch.schiller.host.SimulatorEcgDeviceFactory;
import ch.schiller.recording.iectest.cse.ECSEDataset;
import ch.schiller.recording.iectest.cse.acquire.CSEAutoTestService;
import ch.schiller.recording.iectest.cts.CTSRecordingResult;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.concurrent.Worker;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CSETestPageTest {

    @Test
    void autoTestPlaysRecordsAndExportsPdf(@TempDir final Path usb) throws Exception {
        // The exported file must land directly in this subfolder of the directory passed to the
        // page.
        Files.createDirectory(usb.resolve("stick"));
        final EcgSimulator simulator = PerformanceTestPageTest.startSimulator("CAL20160", 0, 1.0);
        // The simulator device factory is registered with ServiceLookup before the page is created
        // and shown.
        ServiceLookup.add(new SimulatorEcgDeviceFactory());
        final CSETestPage page = Fx.call(() -> new CSETestPage(usb));
        final CSEAutoTestService autoTest = (CSEAutoTestService) page.autoTestService();
        final ECSEDataset dataset = ECSEDataset.values()[0];
        try {
            Fx.run(() -> {
                // getPage builds the node first; onDisplay then runs as it would when the page is
                // shown.
                page.getPage();
                page.onDisplay();
                autoTest.getCSENormData().setAll(dataset);
                page.mecgHostProperty().set("localhost");
                autoTest.restart();
            });
            // Waits up to 30 seconds for success; a failed run only shows up as this wait timing
            // out.
            Fx.await(() -> autoTest.getState() == Worker.State.SUCCEEDED, 30_000);
            final CTSRecordingResult result = Fx.call(autoTest::getValue).get(0);
            assertTrue(result.isResultValid(), result::toString);

            // Index 1 is taken as the PDF export here, while CTSTestPageTest takes index 0 as CSV.
            final NormTestExportEntry pdf = Fx.call(() -> page.getExportTypes().get(1));
            Fx.run(pdf::export);
            Fx.await(() -> pdf.getService().getState() == Worker.State.SUCCEEDED, 10_000);
            // The export service value is cast to Path and must be the written file.
            final Path file = (Path) Fx.call(pdf.getService()::getValue);
            assertEquals(usb.resolve("stick"), file.getParent());
            try (PDDocument document = Loader.loadPDF(file.toFile())) {
                assertTrue(new PDFTextStripper().getText(document).contains(dataset.name() + ": OK"));
            }
        } finally {
            // Hiding the page runs even after a failed assertion, before the simulator is closed.
            Fx.run(page::onHide);
            simulator.close();
        }
    }
}
