package ch.schiller.maintenance;

import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.ui.workflow.ActivityAction;

import java.util.List;

import javafx.scene.Node;
import javafx.stage.Stage;
import javafx.stage.Window;

/** Page actions and open dialogs for the page tests (call on the FX thread). */
public final class PageTestSupport {

    private PageTestSupport() {
    }

    /**
     * The first action whose id or shown text matches wins; none throws NoSuchElementException.
     */
    public static ActivityAction action(AbstractSettingsPage page, String idOrText) {
        return page.getSettingsActions().stream()
                .filter(a -> idOrText.equals(a.getId()) || idOrText.equals(a.textProperty().get()))
                .findFirst().orElseThrow();
    }

    /** The dialog pane (or other node) with the id in any open window, or null. */
    public static Node dialog(String id) {
        // "#" makes the id a CSS id selector; windows without a scene are skipped.
        return Window.getWindows().stream().filter(w -> w.getScene() != null)
                .map(w -> w.getScene().lookup("#" + id)).filter(n -> n != null).findFirst().orElse(null);
    }

    public static void closeWindows() {
        // The list is copied because closing a stage removes it from Window.getWindows while the
        // stream would still be reading it; windows that are not stages stay open.
        List.copyOf(Window.getWindows()).stream().filter(w -> w instanceof Stage).forEach(w -> ((Stage) w).close());
    }
}
