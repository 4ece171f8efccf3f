// Host stand-in: the common part of the ECG view stand-ins, a Canvas that follows the view's size
// and is drawn again on each resize.
package ch.schiller.recording.ui;

import javafx.scene.canvas.Canvas;
import javafx.scene.layout.Region;

public abstract class CanvasView extends Region {

    protected static final double PX_PER_MM = 96d / 25.4d;

    protected final Canvas canvas = new Canvas();
    private final double prefWidth;
    private final double prefHeight;

    protected CanvasView(final double prefWidth, final double prefHeight) {
        this.prefWidth = prefWidth;
        this.prefHeight = prefHeight;
        getChildren().add(canvas);
    }

    protected abstract void redraw();

    @Override
    protected double computePrefWidth(final double height) {
        return prefWidth;
    }

    @Override
    protected double computePrefHeight(final double width) {
        return prefHeight;
    }

    @Override
    protected double computeMinWidth(final double height) {
        return 100;
    }

    @Override
    protected double computeMinHeight(final double width) {
        return 60;
    }

    @Override
    protected void layoutChildren() {
        if (canvas.getWidth() != getWidth() || canvas.getHeight() != getHeight()) {
            canvas.setWidth(getWidth());
            canvas.setHeight(getHeight());
            redraw();
        }
    }
}
