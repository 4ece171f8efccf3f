package ch.schiller.maintenance.printer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.schiller.maintenance.Fx;
import ch.schiller.services.datamanager.PrinterDevice;
import ch.schiller.ui.workflow.ActivityAction;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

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
        System.setProperty("maintenance.printer", printer.toString());
    }

    @Test
    void setValuesComeBackOnTheNextDisplay() throws Exception {
        BurnTimePage page = Fx.call(BurnTimePage::new);
        List<TextField> fields = display(page);
        Fx.await(() -> "60".equals(fields.get(0).getText()) && "120".equals(fields.get(4).getText()), 10_000);

        Fx.run(() -> {
            for (int i = 0; i < fields.size(); i++) {
                fields.get(i).setText(String.valueOf(200 + i));
                fields.get(i).commitValue();
            }
            action(page, "SetBurnTime").fire();
        });
        Fx.await(() -> Files.exists(printer.resolve("burntimes.properties")), 10_000);

        BurnTimePage next = Fx.call(BurnTimePage::new);
        List<TextField> shown = display(next);
        Fx.await(() -> shown.stream().map(TextField::getText).toList().equals(List.of("200", "201", "202", "203", "204")),
                10_000);
        awaitLogLines(3);
    }

    @Test
    void testPrintWritesOnePagePerPaperSpeed() throws Exception {
        BurnTimePage page = Fx.call(BurnTimePage::new);
        display(page);
        Fx.run(() -> action(page, "PrintBurnTimeTestPages").fire());
        awaitLogLines(6);
        try (Stream<Path> files = Files.list(printer)) {
            assertEquals(5, files.filter(p -> p.toString().endsWith(".png")).count());
        }
    }

    /** One line per job, written last: the spooler is done with the folder. */
    static void awaitLogLines(int jobs) throws Exception {
        Path log = PrinterDevice.getSpooler().getLogFile();
        Fx.await(() -> Files.exists(log) && Files.readAllLines(log).size() == jobs, 30_000);
    }

    private static List<TextField> display(BurnTimePage page) throws Exception {
        return Fx.call(() -> {
            Parent node = (Parent) page.getPage();
            page.onDisplay();
            return node.getChildrenUnmodifiable().stream().filter(TextField.class::isInstance)
                    .map(TextField.class::cast).toList();
        });
    }

    private static ActivityAction action(BurnTimePage page, String id) {
        return page.getSettingsActions().stream().filter(a -> id.equals(a.getId())).findFirst().orElseThrow();
    }
}
