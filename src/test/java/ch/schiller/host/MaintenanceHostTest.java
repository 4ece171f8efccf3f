/*
 * Starts MaintenanceHost on a new stage and walks its navigation tree. It selects each page in
 * each category and collects the texts found in the center and bottom of the border pane. Any text
 * that still looks like a translation key fails the test, as does any exception that reaches the
 * uncaught-exception handler. It also fixes the shape of the tree: six categories and nineteen
 * pages in total.
 */
package ch.schiller.host;

import ch.schiller.maintenance.Fx;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Labeled;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MaintenanceHostTest {

    /** A text that is still a key: letters and dots, no space. */
    private static final Pattern KEY = Pattern.compile("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+");

    /**
     * A fresh directory for each test; the host gets it only through the system property below.
     */
    @TempDir
    Path home;

    @Test
    void everyPageOpensWithItsTextsAndActions() throws Exception {
        // Set before the host is started.
        System.setProperty("maintenance.home", home.toString());
        // Copy-on-write because the handler adds entries on another thread while the test thread
        // reads the list at the end.
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        // The handler is installed from inside Fx.run, so it applies to the thread that Fx.run
        // executes on.
        Fx.run(() -> Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> { e.printStackTrace(); errors.add(e); }));
        BorderPane root = Fx.call(() -> {
            Stage stage = new Stage();
            // The root is cast, so a scene root that is not a BorderPane fails right here.
            new MaintenanceHost().start(stage);
            return (BorderPane) stage.getScene().getRoot();
        });
        @SuppressWarnings("unchecked")
        TreeView<Object> navigation = (TreeView<Object>) root.getLeft();

        // The children are copied inside Fx.call, so the loops never iterate the live tree list
        // from the test thread.
        List<TreeItem<Object>> categories = Fx.call(() -> new ArrayList<>(navigation.getRoot().getChildren()));
        assertEquals(6, categories.size());
        int pages = 0;
        for (TreeItem<Object> category : categories) {
            // Category names are checked for leftover keys in the same way as page texts.
            assertTexts(List.of(category.getValue().toString()));
            for (TreeItem<Object> page : Fx.call(() -> new ArrayList<>(category.getChildren()))) {
                // The center is read after this, so the selection is what decides which page's
                // texts are collected.
                Fx.run(() -> navigation.getSelectionModel().select(page));
                List<String> texts = Fx.call(() -> {
                    List<String> found = new ArrayList<>(List.of(page.getValue().toString()));
                    collect(root.getCenter(), found);
                    collect(root.getBottom(), found);
                    return found;
                });
                assertNotNull(Fx.call(root::getCenter));
                assertTexts(texts);
                pages++;
            }
        }
        assertEquals(19, pages);
        // A pause lets exceptions from work still queued by the pages reach the handler before the
        // check.
        Thread.sleep(500);
        assertTrue(errors.isEmpty(), () -> "exceptions: " + errors);
    }

    private static void assertTexts(List<String> texts) {
        // Null texts, e.g. labels without text, are skipped; the first key-like text fails with
        // that key in the message.
        texts.stream().filter(text -> text != null && KEY.matcher(text).matches())
                .findAny().ifPresent(key -> { throw new AssertionError("text missing for " + key); });
    }

    /**
     * Depth-first walk. A Tab is not a Node, so tab titles and tab contents are reached through
     * the tabs themselves.
     */
    private static void collect(Node node, List<String> texts) {
        if (node instanceof Labeled labeled) {
            texts.add(labeled.getText());
        }
        if (node instanceof TabPane tabs) {
            for (Tab tab : tabs.getTabs()) {
                texts.add(tab.getText());
                collect(tab.getContent(), texts);
            }
        }
        // A TabPane is also a Parent, so its own children are walked as well.
        if (node instanceof Parent parent) {
            parent.getChildrenUnmodifiable().forEach(child -> collect(child, texts));
        }
    }
}
