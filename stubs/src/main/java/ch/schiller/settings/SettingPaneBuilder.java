// Host stand-in: builds a settings page as grid rows (labeled rows, node rows, text rows,
// separators). Labels it creates get the current component style class; while the locked value
// is true the input nodes of the rows are disabled.
package ch.schiller.settings;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBoxBase;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class SettingPaneBuilder {

    private final ObservableValue<Boolean> locked;
    private final GridPane grid = new GridPane();
    private final List<Node> inputs = new ArrayList<>();
    private String cssStyleClass;
    private int row;

    public SettingPaneBuilder(ObservableValue<Boolean> locked) {
        this.locked = locked;
        grid.setHgap(10);
        grid.setVgap(8);
        grid.setPadding(new Insets(10));
        ColumnConstraints labels = new ColumnConstraints();
        ColumnConstraints values = new ColumnConstraints();
        values.setHgrow(Priority.ALWAYS);
        grid.getColumnConstraints().addAll(labels, values);
    }

    public SettingPaneBuilder setCssStyleClassForComponents(String styleClass) {
        this.cssStyleClass = styleClass;
        return this;
    }

    public Label createLabel(String text) {
        Label label = new Label(text);
        if (cssStyleClass != null) {
            label.getStyleClass().add(cssStyleClass);
        }
        return label;
    }

    /** One row; a single node spans the whole row, several nodes take one column each. */
    public SettingPaneBuilder addNodes(Node... nodes) {
        for (int column = 0; column < nodes.length; column++) {
            grid.add(nodes[column], column, row);
            GridPane.setHgrow(nodes[column], Priority.ALWAYS);
            collectInput(nodes[column]);
        }
        if (nodes.length == 1) {
            GridPane.setColumnSpan(nodes[0], GridPane.REMAINING);
        }
        row++;
        return this;
    }

    public SettingPaneBuilder addLabeledRow(String label, Node node) {
        return addNodes(createLabel(label), node);
    }

    /** One wrapped text label per row. */
    public SettingPaneBuilder addTextNodes(String... texts) {
        for (String text : texts) {
            Label label = createLabel(text);
            label.setWrapText(true);
            addNodes(label);
        }
        return this;
    }

    public SettingPaneBuilder addSeparator() {
        return addNodes(new Separator());
    }

    public Node build() {
        if (locked != null) {
            for (Node input : inputs) {
                if (!input.disableProperty().isBound()) {
                    input.disableProperty().bind(locked);
                }
            }
        }
        return grid;
    }

    private void collectInput(Node node) {
        if (node instanceof TextInputControl || node instanceof ChoiceBox || node instanceof ComboBoxBase
                || node instanceof ButtonBase) {
            inputs.add(node);
        }
    }
}
