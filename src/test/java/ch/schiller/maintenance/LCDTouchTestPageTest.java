/*
 * Checks that the LCD touch test page's buttons show full-screen test scenes in the stage, and
 * that releasing the mouse or a key brings the stage back to the application window's scene. The
 * test registers a lambda window whose scene it has shown, so that scene is where the page is
 * expected to return. All UI steps and assertions run inside one FX task, so a failed assertion
 * surfaces through Fx.run.
 */
package ch.schiller.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ui.IApplicationWindow;

import java.util.List;

import javafx.event.Event;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class LCDTouchTestPageTest {

    @Test
    void releaseReturnsToTheWindowScene() throws Exception {
        Stage stage = Fx.call(Stage::new);
        Scene scene = Fx.call(() -> new Scene(new StackPane(), 200, 100));
        IApplicationWindow window = () -> scene;
        // Registered before the page is built and removed in the finally block, so the lookup does
        // not leak into other tests.
        ServiceLookup.add(window);
        try {
            LCDTouchTestPage page = new LCDTouchTestPage(320, 240);
            Fx.run(() -> {
                stage.setScene(scene);
                stage.show();
                List<Button> buttons = page.getPage().lookupAll(".button").stream()
                        .map(Button.class::cast).toList();
                // The page has exactly three buttons; the test uses the first and the third.
                assertEquals(3, buttons.size());

                // white screen at the given size; a mouse release returns
                buttons.get(0).fire();
                Scene white = stage.getScene();
                assertNotSame(scene, white);
                // The white scene takes the 320 by 240 size passed to the constructor, not the 200
                // by 100 of the window scene.
                assertEquals(320, white.getWidth());
                assertEquals(240, white.getHeight());
                assertEquals(Color.WHITE, ((Region) white.getRoot()).getBackground().getFills().get(0).getFill());
                Event.fireEvent(white.getRoot(), mouse(MouseEvent.MOUSE_PRESSED));
                // A press alone must leave the test scene up; only the release switches back.
                assertSame(white, stage.getScene());
                Event.fireEvent(white.getRoot(), mouse(MouseEvent.MOUSE_RELEASED));
                assertSame(scene, stage.getScene());

                // red border screen; a key press stays, its release returns. With no focus owner
                // the scene itself is the key events' target, as on the device.
                buttons.get(2).fire();
                Scene border = stage.getScene();
                assertEquals(Color.RED, ((Region) border.getRoot()).getBackground().getFills().get(0).getFill());
                Event.fireEvent(border, key(KeyEvent.KEY_PRESSED));
                assertSame(border, stage.getScene());
                Event.fireEvent(border, key(KeyEvent.KEY_RELEASED));
                assertSame(scene, stage.getScene());
            });
        } finally {
            ServiceLookup.remove(window);
            Fx.run(stage::hide);
        }
    }

    /**
     * Primary-button event at scene and screen point (10, 10) with click count 1 and a null pick
     * result.
     */
    private static MouseEvent mouse(javafx.event.EventType<MouseEvent> type) {
        return new MouseEvent(type, 10, 10, 10, 10, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, false, null);
    }

    private static KeyEvent key(javafx.event.EventType<KeyEvent> type) {
        // Space key event with empty character and text and no modifiers.
        return new KeyEvent(type, "", "", KeyCode.SPACE, false, false, false, false);
    }
}
