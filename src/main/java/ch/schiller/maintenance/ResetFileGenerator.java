/*
 * Standalone JavaFX application that writes a reset file for a chosen device. The user selects an
 * application id from the combo box and types a hardware id. Save then asks for a target folder
 * and writes the SHA-256 digest of "betaId,hardwareId" into "betaId.reset_auth" in that folder.
 * The combo box field is read by getApplicationId at save time.
 */
package ch.schiller.maintenance;

import ch.schiller.deviceinfo.EApplicationId;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javafx.application.Application;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

public class ResetFileGenerator extends Application {

    private final ComboBox<EApplicationId> applicationId = new ComboBox<>();

    /**
     * Only the beta id of the selected entry is used; the save button is disabled while nothing is
     * selected, so the selection is set whenever this runs from that button.
     */
    private String getApplicationId() {
        return applicationId.getSelectionModel().getSelectedItem().getBetaId();
    }

    @Override
    public void start(Stage stage) throws Exception {

        applicationId.getItems().addAll(EApplicationId.CARDIOVIT_FT1, EApplicationId.CARDIOVIT_FT1_CRO, EApplicationId.CARDIOVIT_AT102G2, EApplicationId.CARDIOVIT_AT180);
        applicationId.setMaxWidth(Integer.MAX_VALUE);

        Label hint = new Label("Select a device and enter the hardware id to generate a reset file.\nThis will only work for developer releases, not for sold products!");
        hint.setStyle("-fx-font-size: 16");

        TextField deviceId = new TextField();
        deviceId.setPromptText("Enter Hardware ID");


        Button saveButton = new Button("Save reset file");
        // Enabled only when the hardware id is non-empty and an application is selected;
        // whitespace-only text counts as non-empty.
        saveButton.disableProperty().bind(deviceId.textProperty().isEmpty().or(applicationId.getSelectionModel().selectedItemProperty().isNull()));
        saveButton.setOnAction(event -> saveUnlockFile(getApplicationId(), deviceId.getText()));
        saveButton.setMaxWidth(Integer.MAX_VALUE);



        VBox vbox = new VBox();
        vbox.setSpacing(10);
        vbox.setPadding(new Insets(20));
        vbox.getChildren().addAll(hint, applicationId, deviceId, saveButton);
        vbox.setStyle("-fx-font-size: 20");
        vbox.setFillWidth(true);

        Scene scene = new Scene(vbox, 500, 250);
        stage.setTitle("Create reset file");
        stage.setResizable(false);
        stage.setFullScreenExitHint(null);
        stage.setScene(scene);
        stage.show();

    }

    public static void main(String... args) {
        // launch creates an instance of this class and calls start on the JavaFX application
        // thread.
        Application.launch(args);
    }

    private void saveUnlockFile(String applicationId, String hardwareDeviceId) {
        try {
            DirectoryChooser directoryChooser = new DirectoryChooser();
            File temp = new File("c:/temp");
            // The chooser opens in that folder only if it exists and is writable; otherwise the
            // chooser keeps its default.
            if (temp.exists() && temp.canWrite())
                directoryChooser.setInitialDirectory(temp);
            directoryChooser.setTitle("Select target directory for reset file");
            File directory = directoryChooser.showDialog(null);
            // dialog was cancelled
            if (directory == null)
                return;

            // For beta id "AB" and hardware id "1234" the file is "AB.reset_auth", containing the
            // digest of "AB,1234".
            String filename = String.format("%s.reset_auth", applicationId);
            Path resetFile = directory.toPath().resolve(filename);
            String hashedContent = String.format("%s,%s", applicationId, hardwareDeviceId);
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // The file holds the 32 raw digest bytes, not hex text; under ASCII encoding,
            // characters outside ASCII are replaced before hashing.
            byte[] bytes = md.digest(hashedContent.getBytes("ASCII"));
            // With no open options, Files.write creates the file or truncates and overwrites an
            // existing one.
            Files.write(resetFile,bytes);
        } catch (IOException | NoSuchAlgorithmException e) {
            // Checked failures are rethrown unchecked out of the button's event handler.
            throw new RuntimeException("Error generating reset file",e);
        }
    }
}
