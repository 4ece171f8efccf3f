/*
 * Stores serial numbers through the page's SetSerialNbr action and reads them back with
 * SerialNumberStorage over the same environment file. The first number is stored as both current
 * and original, and a later one of the same group changes only the current. One of another group
 * opens SNGroupErrorDialog and stores nothing.
 */
package ch.schiller.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.host.FileBootloaderEnvironment;
import ch.schiller.host.HostDeviceInfo;
import ch.schiller.services.embedded.SerialNumberStorage;

import java.nio.file.Path;

import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SerialNumberPageTest {

    @TempDir
    Path dir;

    @Test
    void storesNumberOfAllowedGroupAndOriginalOnce() throws Exception {
        FileBootloaderEnvironment env = new FileBootloaderEnvironment(dir.resolve("bootloader.env"));
        ServiceLookup.add(new HostDeviceInfo(env));
        SerialNumberPage page = new SerialNumberPage(env);
        // A second reader over the same file shows what the page wrote.
        SerialNumberStorage storage = new SerialNumberStorage(env);
        Fx.run(() -> {
            page.getPage();
            page.onDisplay();
            // Before anything is stored, two labels show not available and the action is disabled.
            assertEquals(2, page.getPage().lookupAll(".label").stream()
                    .filter(n -> "not available".equals(((Label) n).getText())).count());
            assertTrue(PageTestSupport.action(page, "SetSerialNbr").disabledProperty().get());
        });
        store(page, "1234.567890");
        assertEquals("1234.567890", storage.getSerialNumber().getAsString());
        assertEquals("1234.567890", storage.getOriginalSerialNumber().getAsString());
        store(page, "1234.000002");
        assertEquals("1234.000002", storage.getSerialNumber().getAsString());
        assertEquals("1234.567890", storage.getOriginalSerialNumber().getAsString());

        // 9999 differs from the 1234 before the dot of the stored number.
        store(page, "9999.000001");
        assertNotNull(Fx.call(() -> PageTestSupport.dialog("SNGroupErrorDialog")));
        assertEquals("1234.000002", storage.getSerialNumber().getAsString());
    }

    /**
     * Sets the text field and fires the action in one FX task.
     */
    private void store(SerialNumberPage page, String number) throws Exception {
        Fx.run(() -> {
            ((TextField) page.getPage().lookup(".text-field")).setText(number);
            PageTestSupport.action(page, "SetSerialNbr").fire();
        });
    }
}
