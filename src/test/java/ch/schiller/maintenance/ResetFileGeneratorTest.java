/*
 * Starts the reset file generator in a new stage and checks that its save button is enabled only
 * while a device is selected and a hardware ID is entered.
 */
package ch.schiller.maintenance;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ResetFileGeneratorTest {

    @Test
    void saveStaysDisabledUntilDeviceAndHardwareIdAreGiven() throws Exception {
        VBox box = Fx.call(() -> {
            Stage stage = new Stage();
            new ResetFileGenerator().start(stage);
            return (VBox) stage.getScene().getRoot();
        });
        // The VBox children at 1, 2 and 3 are the device box, the ID field and the save button.
        ComboBox<?> device = (ComboBox<?>) box.getChildren().get(1);
        TextField hardwareId = (TextField) box.getChildren().get(2);
        Button save = (Button) box.getChildren().get(3);

        assertTrue(Fx.call(save::isDisabled));
        Fx.run(() -> device.getSelectionModel().select(0));
        assertTrue(Fx.call(save::isDisabled));
        Fx.run(() -> hardwareId.setText("1234"));
        assertFalse(Fx.call(save::isDisabled));
        // Clearing the selection disables save again, although the ID is still set.
        Fx.run(() -> device.getSelectionModel().clearSelection());
        assertTrue(Fx.call(save::isDisabled));
    }
}
