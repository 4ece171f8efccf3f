// Host stand-in: the device application's main window.
package ch.schiller.ui;

import javafx.scene.Scene;

public interface IApplicationWindow {

    Scene getScene();
}
