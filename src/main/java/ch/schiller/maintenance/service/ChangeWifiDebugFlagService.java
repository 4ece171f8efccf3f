/*
 * Switches verbose logging of the Wi-Fi stack on or off by rewriting the wpa_supplicant D-Bus
 * service file and the connman init script, then restarting the daemons. The service copies its
 * two properties into a new task each time it runs. The task edits both files first, then stops
 * connman, kills wpa_supplicant and starts connman again. When the flag is off, it finally deletes
 * the debug log file.
 */
package ch.schiller.maintenance.service;

import ch.schiller.commons.I18N;
import ch.schiller.commons.platform.ProcessUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

public final class ChangeWifiDebugFlagService extends Service<Void> {

    /**
     * True adds the logging options; false removes them and deletes the log file after the
     * restart.
     */
    private final BooleanProperty debugFlag = new SimpleBooleanProperty();
    /**
     * Must be set before the service starts, because the task constructor rejects null with
     * NullPointerException even when logging is being switched off.
     */
    private final ObjectProperty<Path> debugLogFile = new SimpleObjectProperty<>();

    public BooleanProperty debugFlagProperty() {
        return debugFlag;
    }

    public ObjectProperty<Path> debugLogFileProperty() {
        return debugLogFile;
    }

    @Override
    protected Task<Void> createTask() {
        // Both values are copied here, so a property change after this point only affects the next
        // run.
        return new ChangeWifiDebugFlagTask(debugFlag.get(), debugLogFile.get());
    }

    private static final class ChangeWifiDebugFlagTask extends Task<Void> {

        private final static Path WPA_SUPPLICANT_DBUS_SERVICEFILE = Paths.get(
                "/usr/share/dbus-1/system-services/fi.w1.wpa_supplicant1.service");

        private final static Path CONNMAN_SCRIPT = Paths.get(
                "/etc/init.d/connman");

        private final boolean debugFlag;
        private final Path debugLogFile;

        public ChangeWifiDebugFlagTask(final boolean debugFlag, final Path debugLogFile) {
            this.debugFlag = debugFlag;
            this.debugLogFile = Objects.requireNonNull(debugLogFile);
            updateTitle(I18N.translate(ChangeWifiDebugFlagTask.class, "changeWifiDebugFlagTask.Title"));
        }

        @Override
        protected Void call() throws Exception {
            updateMessage(I18N.translate(ChangeWifiDebugFlagTask.class, "changeWifiDebugFlagTask.ChangeWPASupplicantConfig"));
            // Both files are rewritten before any daemon is stopped; an IOException in either
            // write ends the task before anything is restarted.
            changeWPASupplicantDebugFlag(debugFlag);

            updateMessage(I18N.translate(ChangeWifiDebugFlagTask.class, "changeWifiDebugFlagTask.ChangeConnmanConfig"));
            changeConnmanDebugFlag(debugFlag);

            restartService();

            // The log is removed only after the daemons were restarted without the log option.
            if (!debugFlag) {
                deleteDebugLog();
            }
            return null;
        }

        private void changeWPASupplicantDebugFlag(final boolean debug) throws IOException {
            // With debug on, the base command gets -ddd -f plus the absolute log path, e.g. a log
            // at /tmp/wifi.log gives an ending of -ddd -f /tmp/wifi.log; with debug off only the
            // base command remains.
            StringBuilder execLine = new StringBuilder("Exec=/usr/sbin/wpa_supplicant -u");
            if (debug) {
                execLine.append(" -ddd -f ").append(debugLogFile.toAbsolutePath());
            }

            // The whole file is read (and closed) before writing, so it is not still open when the
            // same file is overwritten.
            Files.write(WPA_SUPPLICANT_DBUS_SERVICEFILE, Files.readAllLines(WPA_SUPPLICANT_DBUS_SERVICEFILE).stream()
                    .map(line -> {
                        // Every line that starts with Exec= is replaced, not just the first, while
                        // indented lines are left as they are.
                        if (line.startsWith("Exec=")) {
                            return execLine.toString();
                        } else {
                            return line;
                        }
                    })
                    .collect(Collectors.toList())
            );
        }

        private void changeConnmanDebugFlag(final boolean debug) throws IOException {
            // The replacement line always has six spaces of indentation, whatever the original
            // line had.
            StringBuilder execLine = new StringBuilder("      $DAEMON $EXTRA_PARAM");
            if (debug) {
                execLine.append(" -d");
            }

            Files.write(CONNMAN_SCRIPT, Files.readAllLines(CONNMAN_SCRIPT).stream()
                    .map(line -> {
                        // Unlike the service file, leading whitespace is ignored when matching, so
                        // indented lines are replaced too.
                        if (line.trim().startsWith("$DAEMON $EXTRA_PARAM")) {
                            return execLine.toString();
                        } else {
                            return line;
                        }
                    })
                    .collect(Collectors.toList())
            );
        }

        private void restartService() throws IOException, InterruptedException {
            updateMessage(I18N.translate(ChangeWifiDebugFlagTask.class, "changeWifiDebugFlagTask.StoppingConnman"));
            ProcessUtils.forkAndWait(CONNMAN_SCRIPT, "stop");

            // Wait until connman is down
            Thread.sleep(500);
            updateMessage(I18N.translate(ChangeWifiDebugFlagTask.class, "changeWifiDebugFlagTask.StoppingWPASupplicant"));
            // Only connman is started again afterwards, and the three fixed sleeps add 3.5 seconds
            // to every run; an interrupt during a sleep ends the task with InterruptedException.
            ProcessUtils.forkAndWait(Paths.get("/usr/bin/killall"), "wpa_supplicant");

            // Wait until wpa_supplicant is down
            Thread.sleep(1000);
            updateMessage(I18N.translate(ChangeWifiDebugFlagTask.class, "changeWifiDebugFlagTask.StartingConnman"));
            ProcessUtils.forkAndWait(CONNMAN_SCRIPT, "start");

            // Wait until connman is running
            Thread.sleep(2000);
        }


        /**
         * A missing log file is not an error here.
         */
        private void deleteDebugLog() throws IOException {
            updateMessage(I18N.translate(ChangeWifiDebugFlagTask.class, "changeWifiDebugFlagTask.DeleteDebugLog"));
            Files.deleteIfExists(debugLogFile);
        }
    }
}
