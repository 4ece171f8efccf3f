/*
 * Offers three display tests, each started by a button: a full white screen, a full black screen,
 * and a white screen with a thin red border. A test swaps the application window's scene for a new
 * scene of the configured screen size. Any released touch, mouse button or key puts the original
 * scene back.
 */
package ch.schiller.maintenance;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;
import ch.schiller.ui.IApplicationWindow;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.InputEvent;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TouchEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.Window;

public final class LCDTouchTestPage extends AbstractSettingsPage {

    /**
     * Width and height given to every fullscreen test scene.
     */
    private final int screenWidth;

    private final int screenHeight;

    public LCDTouchTestPage(int screenWidth, int screenHeight) {
        super(I18N.translate(LCDTouchTestPage.class, "maintenance.system.lcdtouchtest.title"), null);
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }
    
    @Override
    public int getPosition() {
        return 300;
    }

    @Override
    protected Node createSettingsPageNode() {
        // Entries are added in display order: white, black, then border.
        SettingPaneBuilder builder = new SettingPaneBuilder(null);
        addWhiteDisplayEntry(builder);
        addBlackDisplayEntry(builder);
        addBorderDisplayEntry(builder);
        return builder.build();
    }

    private void addWhiteDisplayEntry(SettingPaneBuilder builder) {
        Label description = new Label(I18N.translate(LCDTouchTestPage.class, "maintenance.system.lcdtouchtest.whitedisplay.description"));
        description.setWrapText(true);

        Button showWhiteScreen = new Button(I18N.translate(LCDTouchTestPage.class, "maintenance.system.lcdtouchtest.whitedisplay.text"));
        // Keeps each button at least at its preferred width so its label is not cut off when the
        // row is narrow.
        showWhiteScreen.setMinWidth(Region.USE_PREF_SIZE);
        showWhiteScreen.setOnAction(e -> showBlankDisplay(Color.WHITE));

        builder.addNodes(description, showWhiteScreen);
    }

    private void addBlackDisplayEntry(SettingPaneBuilder builder) {
        Label description = new Label(I18N.translate(LCDTouchTestPage.class, "maintenance.system.lcdtouchtest.blackdisplay.description"));
        description.setWrapText(true);

        Button showBlackScreen = new Button(I18N.translate(LCDTouchTestPage.class, "maintenance.system.lcdtouchtest.blackdisplay.text"));
        showBlackScreen.setMinWidth(Region.USE_PREF_SIZE);
        showBlackScreen.setOnAction(e -> showBlankDisplay(Color.BLACK));

        builder.addNodes(description, showBlackScreen);
    }

    private void addBorderDisplayEntry(SettingPaneBuilder builder) {
        Label description = new Label(I18N.translate(LCDTouchTestPage.class, "maintenance.system.lcdtouchtest.borderdisplay.description"));
        description.setWrapText(true);

        Button showBorderScreen = new Button(I18N.translate(LCDTouchTestPage.class, "maintenance.system.lcdtouchtest.borderdisplay.text"));
        showBorderScreen.setMinWidth(Region.USE_PREF_SIZE);
        showBorderScreen.setOnAction(e -> showFullscreenBorderedPane());

        builder.addNodes(description, showBorderScreen);
    }

    private void showBlankDisplay(Color color) {
        StackPane pane = new StackPane();
        pane.setBackground(new Background(new BackgroundFill(color, CornerRadii.EMPTY, Insets.EMPTY)));
        pane.setOpacity(1.d);

        showFullscreenPane(pane);
    }

    private void showFullscreenBorderedPane() {
        StackPane pane = new StackPane();
        // Fills paint in order: red over the whole pane, then white inset by 5 on every side,
        // leaving a 5-pixel red frame; on an 800x480 scene the white area is 790x470.
        pane.setBackground(new Background(
                new BackgroundFill(Color.RED, CornerRadii.EMPTY, Insets.EMPTY),
                new BackgroundFill(Color.WHITE, CornerRadii.EMPTY, new Insets(5.d))));
        pane.setOpacity(1.d);

        showFullscreenPane(pane);
    }

    private void showFullscreenPane(Pane pane) {
        // A new scene is built for each test, so its exit filter is added only once and is
        // discarded with the scene.
        Scene fullscreenScene = new Scene(pane, screenWidth, screenHeight);
        // The original scene is kept in this local so the exit filter can restore it.
        Scene scene = ServiceLookup.lookup(IApplicationWindow.class).getScene();
        // The window must be a Stage to swap its scene; a window of another type would throw
        // ClassCastException at the cast.
        Window window = scene.getWindow();
        ((Stage) window).setScene(fullscreenScene);

        // any released input restores the original scene
        fullscreenScene.addEventFilter(InputEvent.ANY, (e) -> {
            // The filter sits on the scene, so it also catches key events, which the scene gets
            // itself while no node has the focus, before any node could consume them.
            if (isExitEvent(e)) {
                ((Stage) window).setScene(scene);
            }
        });
    }

    /**
     * Only release events end the test; presses, moves and all other input leave the test scene in
     * place.
     */
    private boolean isExitEvent(InputEvent event) {
        // A touch counts only when the last finger lifts (the released point is still counted), so
        // a multi-touch gesture does not end the test early.
        boolean isTouchReleased = event.getEventType() == TouchEvent.TOUCH_RELEASED && ((TouchEvent) event).getTouchCount() == 1;
        boolean isMouseReleased = event.getEventType() == MouseEvent.MOUSE_RELEASED;
        // Key releases reach the filter too, so the configured hardware keys can also end the
        // test.
        boolean isKeyReleased = event.getEventType() == KeyEvent.KEY_RELEASED;
        return isTouchReleased || isMouseReleased || isKeyReleased;
    }
}
