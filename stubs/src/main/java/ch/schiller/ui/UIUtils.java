// Host stand-in: the host's layout helpers.
package ch.schiller.ui;

import javafx.scene.layout.ColumnConstraints;

public final class UIUtils {

    private UIUtils() {
    }

    public static ColumnConstraints newColConstraint(double percentWidth) {
        ColumnConstraints constraints = new ColumnConstraints();
        constraints.setPercentWidth(percentWidth);
        return constraints;
    }
}
