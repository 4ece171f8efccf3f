/*
 * Runs the PM detection page against a local ECG simulator twice, once with 150 pacemaker pulses a
 * minute and once with none, and checks the translated result text after the page's first settings
 * action has counted. The factory is registered for the page to find through the lookup. It is
 * removed after each test, together with the simulator port property and the last simulator.
 */
package ch.schiller.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.dataprocessor.spi.device.IRhythmEcgDeviceFactory;
import ch.schiller.host.EcgSimulator;
import ch.schiller.host.SimulatorEcgDeviceFactory;
import ch.schiller.services.datamanager.DataDevices;
import ch.schiller.ui.workflow.ActivityAction;

import java.util.List;
import java.util.stream.IntStream;

import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.GridPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Counts the simulator's pacemaker pulses through the page's action: 150/min passes, none fails. */
class PMDetectionTestPageTest {

    private final IRhythmEcgDeviceFactory factory = new SimulatorEcgDeviceFactory();
    private EcgSimulator simulator;

    @AfterEach
    void cleanUp() {
        ServiceLookup.remove(factory);
        System.clearProperty("maintenance.simulator.port");
        if (simulator != null) {
            simulator.close();
        }
    }

    @Test
    void passesWith150PulsesAMinuteAndFailsWithout() throws Exception {
        ServiceLookup.add(factory);
        PMDetectionTestPage page = Fx.call(PMDetectionTestPage::new);
        GridPane grid = Fx.call(() -> (GridPane) page.getPage());
        // The grid's third child is the progress bar and the fourth the result label.
        Label result = (Label) grid.getChildren().get(3);
        ProgressBar progress = (ProgressBar) grid.getChildren().get(2);
        ActivityAction count = page.getSettingsActions().get(0);

        String text = countWithSimulator(page, count, result, 150);
        // Counts of 12, 13 and 14 all pass, so the assertion accepts any of their translated
        // texts.
        List<String> passed = IntStream.rangeClosed(12, 14)
                .mapToObj(n -> I18N.translate(PMDetectionTestPage.class, "maintenance.ecg.pmdetectiontest.testresult.success", n)).toList();
        assertTrue(passed.contains(text), text);
        assertEquals(1d, Fx.call(progress::getProgress));

        // The first simulator is closed before the second starts; the field then holds the second
        // for cleanUp.
        simulator.close();
        text = countWithSimulator(page, count, result, 0);
        assertEquals(I18N.translate(PMDetectionTestPage.class, "maintenance.ecg.pmdetectiontest.testresult.failed", 0), text);
    }

    private String countWithSimulator(PMDetectionTestPage page, ActivityAction count, Label result, int pacemakerPerMinute) throws Exception {
        simulator = PerformanceTestPageTest.startSimulator("CAL20160", pacemakerPerMinute, 1.0);
        Fx.run(page::onDisplay);
        // The page connects asynchronously, so the count is fired only once an ECG device is
        // present.
        Fx.await(() -> DataDevices.getInstance().getEcgDevice() != null, 10_000);
        Fx.run(() -> {
            count.fire();
            // Checked in the same FX task as fire, before counting can finish.
            assertTrue(count.disabledProperty().get(), "disabled while counting");
        });
        Fx.await(() -> !count.disabledProperty().get(), 12_000);
        String text = Fx.call(result::getText);
        Fx.run(page::onHide);
        // Waiting for the device to go away lets the next run start with no device connected.
        Fx.await(() -> DataDevices.getInstance().getEcgDevice() == null, 10_000);
        return text;
    }
}
