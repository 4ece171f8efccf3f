// Host stand-in: the host's standard dialogs. Error and info dialogs do not block; the progress
// dialog follows a worker and closes when it ends.
package ch.schiller.ui;

import javafx.beans.binding.Bindings;
import javafx.concurrent.Worker;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ProgressBar;

public final class Dialogs {

    private Dialogs() {
    }

    public static void showError(String title, String text, String id) {
        show(Alert.AlertType.ERROR, title, text, id);
    }

    public static void showInfo(String title, String text, String id) {
        show(Alert.AlertType.INFORMATION, title, text, id);
    }

    public static void showProgress(Worker<?> worker, String id) {
        Alert dialog = new Alert(Alert.AlertType.NONE);
        dialog.getDialogPane().setId(id);
        dialog.titleProperty().bind(worker.titleProperty());
        dialog.setHeaderText(null);
        ProgressBar progress = new ProgressBar();
        progress.setMaxWidth(Double.MAX_VALUE);
        progress.progressProperty().bind(worker.progressProperty());
        dialog.getDialogPane().setContent(progress);
        dialog.getDialogPane().setMinWidth(400);
        dialog.getDialogPane().headerTextProperty().bind(Bindings.createStringBinding(
                () -> worker.getMessage(), worker.messageProperty()));
        worker.stateProperty().addListener((obs, old, state) -> {
            if (isDone(state)) {
                dialog.setResult(ButtonType.CLOSE);
                dialog.close();
            }
        });
        if (!isDone(worker.getState())) {
            dialog.show();
        }
    }

    private static boolean isDone(Worker.State state) {
        return state == Worker.State.SUCCEEDED || state == Worker.State.FAILED || state == Worker.State.CANCELLED;
    }

    private static void show(Alert.AlertType type, String title, String text, String id) {
        Alert alert = new Alert(type, text);
        alert.setTitle(title);
        alert.setHeaderText(null);
        alert.getDialogPane().setId(id);
        alert.show();
    }
}
