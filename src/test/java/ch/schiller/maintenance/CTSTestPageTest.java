/*
 * Runs the CTS auto test against a local ECG simulator, first with a blank host, which must fail,
 * and then with localhost, which must succeed. The restarted run must give exactly one valid
 * result named ANE20002. The first export type must then write a CSV into the stick folder with a
 * matching line. The page is hidden and the simulator closed even when an assertion fails.
 */
package ch.schiller.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.data.sample.cts.ECTSNormData;
import ch.schiller.host.EcgSimulator;
import ch.schiller.host.SimulatorEcgDeviceFactory;
import ch.schiller.recording.iectest.cts.CTSRecordingResult;
import ch.schiller.recording.iectest.cts.acquire.CTSAutoTestService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.concurrent.Worker;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CTSTestPageTest {

    @Test
    void autoTestPlaysRecordsAndExportsCsv(@TempDir final Path usb) throws Exception {
        Files.createDirectory(usb.resolve("stick"));
        final EcgSimulator simulator = PerformanceTestPageTest.startSimulator("CAL20160", 0, 1.0);
        ServiceLookup.add(new SimulatorEcgDeviceFactory());
        final CTSTestPage page = Fx.call(() -> new CTSTestPage(usb));
        final CTSAutoTestService autoTest = (CTSAutoTestService) page.autoTestService();
        try {
            Fx.run(() -> {
                page.getPage();
                page.onDisplay();
                autoTest.getCTSNormData().setAll(ECTSNormData.ANE20002);
                // A host of a single space must make the run fail within the 5-second wait below.
                page.mecgHostProperty().set(" ");
                autoTest.restart();
            });
            Fx.await(() -> autoTest.getState() == Worker.State.FAILED, 5_000);

            Fx.run(() -> {
                // The same service instance is restarted after its failure, now with a reachable
                // host.
                page.mecgHostProperty().set("localhost");
                autoTest.restart();
            });
            Fx.await(() -> autoTest.getState() == Worker.State.SUCCEEDED, 30_000);
            final List<CTSRecordingResult> results = Fx.call(autoTest::getValue);
            // One selected norm dataset must give exactly one result, named after that dataset.
            assertEquals(1, results.size());
            assertEquals("ANE20002", results.get(0).getName());
            assertTrue(results.get(0).isResultValid(), results.get(0)::toString);

            // Index 0 is taken as the CSV export, while CSETestPageTest uses index 1 for PDF.
            final NormTestExportEntry csv = Fx.call(() -> page.getExportTypes().get(0));
            Fx.run(csv::export);
            Fx.await(() -> csv.getService().getState() == Worker.State.SUCCEEDED, 10_000);
            final Path file = (Path) Fx.call(csv.getService()::getValue);
            assertEquals(usb.resolve("stick"), file.getParent());
            // Lines are semicolon-separated; at least one line must begin with exactly these four
            // fields.
            assertTrue(Files.readAllLines(file).stream().anyMatch(line -> line.startsWith("ANE20002;R_AMPLITUDE;ECG_V4;1200;")));
        } finally {
            Fx.run(page::onHide);
            simulator.close();
        }
    }
}
