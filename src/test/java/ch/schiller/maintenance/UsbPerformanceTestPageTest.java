/*
 * Runs the USB performance test page on a temporary base folder, and follows progress through the
 * text of the page's log area. Read and write run on a stick folder found under the base. With no
 * folder, the actions stay disabled until a folder exists and the page is shown again.
 */
package ch.schiller.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ui.workflow.ActivityAction;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import javafx.scene.control.TextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UsbPerformanceTestPageTest {

    @TempDir
    Path usbBase;

    @Test
    void readsAndWritesInTheSelectedFolder() throws Exception {
        Path stick = Files.createDirectory(usbBase.resolve("stick"));
        // Two files of 3000 and 5000 bytes and a subfolder; the read must report exactly the two
        // files.
        Files.write(stick.resolve("a.bin"), new byte[3000]);
        Files.write(stick.resolve("b.bin"), new byte[5000]);
        Files.createDirectory(stick.resolve("sub"));

        UsbPerformanceTestPage page = new UsbPerformanceTestPage(usbBase);
        TextArea log = Fx.call(() -> (TextArea) page.getPage().lookup(".usb-performance-log-textarea"));
        Fx.run(page::onDisplay);
        ActivityAction read = action(page, "ReadFromUsb");
        ActivityAction write = action(page, "WriteToUsb");

        Fx.run(read::fire);
        Fx.await(() -> log.getText().contains("average speed"), 30_000);
        String text = Fx.call(log::getText);
        // The first log line reports cache clearing, and either DONE or FAILED is accepted.
        assertTrue(text.matches("(?s)Clearing OS caches\\.\\.\\.(DONE|FAILED!)\n.*"), text);
        assertTrue(text.contains("Start reading 2 files"), text);
        assertTrue(text.contains("Read file " + stick.resolve("a.bin") + " with 3000 bytes"), text);
        assertTrue(text.contains("Read file " + stick.resolve("b.bin") + " with 5000 bytes"), text);
        assertTrue(text.contains("Read 2 files in "), text);

        Fx.run(() -> {
            write.fire();
            // a running test locks the other action
            assertTrue(read.disabledProperty().get());
        });
        Fx.await(() -> log.getText().contains("100 MB file written in"), 120_000);
        // Read is enabled again once the write has ended.
        Fx.await(() -> !read.disabledProperty().get(), 10_000);
        // The read output is gone, so starting the write replaced the log text.
        assertFalse(Fx.call(log::getText).contains("Start reading"));
        try (Stream<Path> files = Files.list(stick)) {
            // The written file is told apart from a.bin, b.bin and sub by its 36-character name,
            // and it is deleted afterwards.
            List<Path> written = files.filter(p -> p.getFileName().toString().length() == 36).toList();
            assertEquals(1, written.size());
            // whole payloads of 8096 bytes up to at least 100 MiB
            assertEquals(12_952 * 8096L, Files.size(written.get(0)));
            Files.delete(written.get(0));
        }
        Fx.run(page::onHide);
    }

    @Test
    void actionsStayDisabledWithoutFolder() throws Exception {
        UsbPerformanceTestPage page = new UsbPerformanceTestPage(usbBase);
        Fx.run(() -> {
            page.getPage();
            page.onDisplay();
        });
        assertTrue(action(page, "ReadFromUsb").disabledProperty().get());
        assertTrue(action(page, "WriteToUsb").disabledProperty().get());

        // a stick mounted later is found when the page is shown again
        Files.createDirectory(usbBase.resolve("later"));
        Fx.run(() -> {
            // Hiding and showing the page again makes it look for a folder anew.
            page.onHide();
            page.onDisplay();
        });
        assertFalse(action(page, "ReadFromUsb").disabledProperty().get());
        Fx.run(page::onHide);
    }

    /**
     * Matches by ID only, unlike PageTestSupport.action, which also accepts the action text.
     */
    private static ActivityAction action(UsbPerformanceTestPage page, String id) {
        return page.getSettingsActions().stream().filter(a -> id.equals(a.getId())).findFirst().orElseThrow();
    }
}
