/*
 * Tests the burn-time page against a temporary printer folder named by the maintenance.printer
 * property. The page loads five paper-speed values from burntimes.properties into text fields and
 * writes edited values back to that file. It also prints test pages into the same folder as PNG
 * images. Each test builds the page on the FX thread and uses display to call onDisplay and
 * collect the fields. Results that arrive asynchronously are waited for with Fx.await instead of
 * being asserted at once.
 */
package ch.schiller.maintenance.printer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.maintenance.Fx;
import ch.schiller.maintenance.PageTestSupport;
import ch.schiller.services.datamanager.PrinterDevice;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import javafx.scene.Parent;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BurnTimePageTest {

    @TempDir
    Path printer;

    @BeforeEach
    void usePrinterFolder() {
        // Set before each test because every test gets a fresh temporary folder, and the page is
        // constructed inside the test after this.
        System.setProperty("maintenance.printer", printer.toString());
    }

    @Test
    void showsThePrintersValuesAndStoresTheEdited() throws Exception {
        // The keys run from 5mm to 50mm with values 31 to 35. The check on the fields' texts
        // therefore expects the fields in that same order.
        Path burnTimes = Files.writeString(printer.resolve("burntimes.properties"),
                "5mm=31\n10mm=32\n12.5mm=33\n25mm=34\n50mm=35\n");
        BurnTimePage page = Fx.call(BurnTimePage::new);
        List<TextField> fields = display(page);
        // The values reach the fields asynchronously after onDisplay, so the test waits up to ten
        // seconds for all five.
        Fx.await(() -> texts(fields).equals(List.of("31", "32", "33", "34", "35")), 10_000);

        // an emptied field keeps its last value
        Fx.run(() -> {
            fields.get(0).setText("200");
            // commitValue hands the typed text to the field's value before the save action reads
            // it.
            fields.get(0).commitValue();
            fields.get(4).setText("");
            fields.get(4).commitValue();
            PageTestSupport.action(page, "SetBurnTime").fire();
        });
        // The success dialog marks the end of the save, so the file is read only after it appears.
        Fx.await(() -> PageTestSupport.dialog("SetBurnTimeSuccessDlg") != null, 10_000);
        String stored = Files.readString(burnTimes);
        // The first field stores the new 200. The emptied fifth field still stores its earlier 35
        // and is shown as 35 again.
        assertTrue(stored.contains("5mm=200") && stored.contains("50mm=35"), stored);
        assertEquals("35", Fx.call(() -> fields.get(4).getText()));
        // Closes the success dialog so it does not stay open into the next test.
        Fx.run(PageTestSupport::closeWindows);
    }

    @Test
    void testPrintWritesOnePagePerPaperSpeed() throws Exception {
        BurnTimePage page = Fx.call(BurnTimePage::new);
        display(page);
        Fx.run(() -> PageTestSupport.action(page, "PrintBurnTimeTestPages").fire());
        // one line per job, written last: the spooler is done with the folder
        Path log = PrinterDevice.getSpooler().getLogFile();
        // Printing is slower than saving, so this waits up to thirty seconds for six log lines.
        Fx.await(() -> Files.exists(log) && Files.readAllLines(log).size() == 6, 30_000);
        List<Path> pages;
        try (Stream<Path> files = Files.list(printer)) {
            pages = files.filter(p -> p.toString().endsWith(".png")).toList();
        }
        // a page as long as the paper runs at its speed, each with its curve
        Set<Integer> heights = new HashSet<>();
        for (Path file : pages) {
            BufferedImage image = ImageIO.read(file.toFile());
            heights.add(image.getHeight());
            assertTrue(blackDots(image) > 0);
        }
        // Five distinct heights show that the pages differ in length by paper speed. Two pages of
        // equal height would count once in the set.
        assertEquals(5, heights.size());
    }

    /**
     * Counts pixels whose red, green and blue are all zero. The mask 0xffffff drops the alpha
     * byte, so opaque black 0xff000000 counts, while 0xff010000 does not.
     */
    private static int blackDots(BufferedImage image) {
        int count = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                count += (image.getRGB(x, y) & 0xffffff) == 0 ? 1 : 0;
            }
        }
        return count;
    }

    private static List<String> texts(List<TextField> fields) {
        return fields.stream().map(TextField::getText).toList();
    }

    /**
     * Builds the page and calls onDisplay in a single FX call. Only direct children of the page's
     * root that are text fields are returned, so fields nested deeper are not found.
     */
    private static List<TextField> display(BurnTimePage page) throws Exception {
        return Fx.call(() -> {
            Parent node = (Parent) page.getPage();
            page.onDisplay();
            return node.getChildrenUnmodifiable().stream().filter(TextField.class::isInstance)
                    .map(TextField.class::cast).toList();
        });
    }
}
