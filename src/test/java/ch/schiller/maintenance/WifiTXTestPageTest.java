/*
 * Starts the WiFi TX test through the page's StartWifiTXTest action and checks the output area.
 * With WLAN enabled, only a two-line message appears. Without a calibrator binary, the run ends
 * with the steps it took and the error it reports. Both tests wait until the page's first settings
 * action is visible again.
 */
package ch.schiller.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.control.TextArea;

import org.junit.jupiter.api.Test;

class WifiTXTestPageTest {

    /** Starts the test through the page's Start action and returns the page's output area. */
    private static TextArea start(WifiTXTestPage page) throws Exception {
        return Fx.call(() -> {
            // Looked up before firing, in the same FX task.
            TextArea output = (TextArea) page.getPage().lookup("#WifiTXTestOutput");
            page.getSettingsActions().stream().filter(a -> "StartWifiTXTest".equals(a.getId()))
                    .findFirst().orElseThrow().fire();
            return output;
        });
    }

    @Test
    void wlanEnabledShowsOnlyTheMessage() throws Exception {
        WifiTXTestPage page = new WifiTXTestPage(true);
        TextArea output = start(page);
        // The output is compared only once it is non-empty and the first action is visible again.
        Fx.await(() -> page.getSettingsActions().get(0).visibleProperty().get() && !output.getText().isEmpty(), 10_000);
        assertEquals("WLAN is currently enabled in the settings!\nDisable it to run the TX tests.\n",
                Fx.call(output::getText));
    }

    @Test
    void failsVisiblyWithoutCalibrator() throws Exception {
        // Skipped where /usr/bin/calibrator exists, since the test needs it to be absent.
        assumeFalse(Files.exists(Path.of("/usr/bin/calibrator")), "a calibrator is installed");
        WifiTXTestPage page = new WifiTXTestPage(false);
        TextArea output = start(page);
        // The stop commands in the finally block fail as well, so the service fails; test mode is
        // still left after stopping TX failed.
        Fx.await(() -> output.getText().contains("IOException"), 10_000);
        String text = Fx.call(output::getText);
        String[] lines = text.split("\n");
        assertTrue(text.contains("Stop test mode failed") && text.contains("Error: "), text);
        // The last three lines are stopping TX, leaving test mode, and the error naming the
        // calibrator path.
        assertEquals("Stopping TX Mode...", lines[lines.length - 3], text);
        assertEquals("Switching to test mode: false...", lines[lines.length - 2], text);
        assertTrue(lines[lines.length - 1].contains("/usr/bin/calibrator"), text);
        Fx.await(() -> page.getSettingsActions().get(0).visibleProperty().get(), 5_000);
    }
}
