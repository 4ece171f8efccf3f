/*
 * Shows the state of one or more batteries, one tab per given path, and lets the user start and
 * stop periodic logging of that state to a CSV file. The constructor reuses a log service from
 * ServiceLookup if one is registered, else creates one, sets a 60 second interval and the battery
 * roots, and listens weakly to its value. Every update, whether from the log service or from a
 * direct read in onDisplay, goes through batteryInfosUpdated into per-path properties that the tab
 * panes bind to. Starting logging registers the service in ServiceLookup so a later page finds the
 * running instance; stopping removes and cancels it.
 */
package ch.schiller.maintenance.battery;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.services.embedded.smartbattery.BatteryInfoReader;
import ch.schiller.services.embedded.smartbattery.BatteryStateLogService;
import ch.schiller.services.embedded.smartbattery.SmartBatteryInfo;
import ch.schiller.services.spi.io.IStorageDevices;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.workflow.ActivityAction;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.scene.Node;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatteryInfoPage extends AbstractSettingsPage {
    private final static Logger LOG = LoggerFactory.getLogger(BatteryInfoPage.class);
    private final static Duration LOG_INTERVAL = Duration.ofSeconds(60);

    private final ObjectProperty<Path> logFileDirectory = new SimpleObjectProperty<>();

    private final BatteryStateLogService batteryLogService;
    private final List<Path> smartBatteryPaths;
    private final Map<Path, ObjectProperty<SmartBatteryInfo>> currentInfos;
    /**
     * Held in a field because the weak wrapper alone would not keep the lambda reachable; the
     * listener works for as long as this page is reachable.
     */
    private final ChangeListener<List<SmartBatteryInfo>> logServiceListener = (observable, oldValue, newValue) -> batteryInfosUpdated(newValue);

    public BatteryInfoPage(Path... smartBatteryPaths) {
        super(I18N.translate(BatteryInfoPage.class, "maintenance.system.battery.title"), null);

        this.smartBatteryPaths = new ArrayList<>(Arrays.asList(smartBatteryPaths));

        // A service already registered by an earlier page may still be running, which is why
        // onDisplay checks isRunning.
        batteryLogService = ServiceLookup.lookupOptional(BatteryStateLogService.class)
                .orElseGet(BatteryStateLogService::new);
        batteryLogService.intervalProperty().set(LOG_INTERVAL);
        // The roots are replaced rather than added, so a reused service logs exactly the batteries
        // of this page.
        batteryLogService.getBatteryRootPaths().setAll(smartBatteryPaths);

        batteryLogService.setOnFailed(event -> Dialogs.showError(
                I18N.translate(BatteryInfoPage.class, "maintenance.system.battery.logFailed.Title"),
                I18N.translate(BatteryInfoPage.class, "maintenance.system.battery.logFailed.Text", event.getSource().getException().getMessage()),
                "BatteryLogErrorDialog"
        ));
        // Weak, so a reused log service does not keep old pages alive and updated.
        batteryLogService.valueProperty().addListener(new WeakChangeListener<>(logServiceListener));

        // One property per path is created up front, so createSettingsPageNode always finds one;
        // duplicate paths share one map entry, and their tabs bind to the same property.
        currentInfos = new HashMap<>();
        for (Path smartBatteryPath : smartBatteryPaths) {
            currentInfos.put(smartBatteryPath, new SimpleObjectProperty<>());
        }
    }

    @Override
    public void onDisplay() {
        super.onDisplay();
        // Without a running service the batteries are read directly. An IOException from any
        // reader ends the loop before batteryInfosUpdated runs, so no property changes, even for
        // batteries already read.
        if (!batteryLogService.isRunning()) {
            try {
                batteryInfosUpdated(readBatteryInfos());
            } catch (IOException ex) {
                LOG.error("Error reading battery info", ex);
            }
        } else {
            // The service value is null before its first result; batteryInfosUpdated ignores null.
            batteryInfosUpdated(batteryLogService.getValue());
        }
    }

    private List<SmartBatteryInfo> readBatteryInfos() throws IOException {
        List<SmartBatteryInfo> batteryInfos = new ArrayList<>();
        for (Path batteryPath : smartBatteryPaths) {
            try (BatteryInfoReader reader = new BatteryInfoReader(batteryPath)) {
                SmartBatteryInfo batteryInfo = reader.readBatteryInfo();
                // A battery whose reader returns null is skipped, so its property keeps its
                // earlier value.
                if (batteryInfo != null) {
                    batteryInfos.add(batteryInfo);
                }
            }
        }
        return batteryInfos;
    }

    private void batteryInfosUpdated(List<SmartBatteryInfo> batteryInfos) {
        if (batteryInfos == null) {
            return;
        }
        for (SmartBatteryInfo batteryInfo : batteryInfos) {
            // Matching uses Path equality against the paths given to the constructor; infos whose
            // path is not among them are dropped.
            ObjectProperty<SmartBatteryInfo> property = currentInfos.get(batteryInfo.getBatteryInfoPath());
            if (property != null) {
                property.set(batteryInfo);
            }
        }
    }

    @Override
    public int getPosition() {
        return 400;
    }

    @Override
    protected Node createSettingsPageNode() {
        createActions();
        // Without an IStorageDevices service, logFileDirectory stays null, so the start action
        // stays disabled.
        ServiceLookup.lookupOptional(IStorageDevices.class)
                .ifPresent(service -> bindWhenDisplayed(logFileDirectory, service.defaultStorageDevicePathProperty()));
        TabPane infoPane = new TabPane();
        infoPane.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
        for (Path batteryPath : smartBatteryPaths) {
            SmartBatteryInfoPane batteryInfoPane = new SmartBatteryInfoPane();
            batteryInfoPane.batteryInfoProperty().bind(currentInfos.get(batteryPath));
            Tab batteryInfoTab = new Tab(batteryPath.getFileName().toString(), batteryInfoPane);
            infoPane.getTabs().add(batteryInfoTab);
        }
        return infoPane;
    }

    protected void createActions() {
        ActivityAction startLogging = new ActivityAction(
                "StartBatteryLogging",
                I18N.translate(BatteryInfoPage.class, "maintenance.system.battery.startlogging"),
                null,
                e -> startBatteryStateLogging()
        );
        startLogging.setPosition(5);
        startLogging.disabledProperty().bind(logFileDirectory.isNull());
        // Both actions share position 5 and their visibility depends on the running state in
        // opposite ways, so at most one shows at a time.
        startLogging.visibleProperty().bind(batteryLogService.runningProperty().not());
        ActivityAction stopLogging = new ActivityAction(
                "StopBatteryLogging",
                I18N.translate(BatteryInfoPage.class, "maintenance.system.battery.stoplogging"),
                null,
                e -> stopBatteryStateLogging()
        );
        stopLogging.setPosition(5);
        stopLogging.visibleProperty().bind(batteryLogService.runningProperty());
        getSettingsActions().add(startLogging);
        getSettingsActions().add(stopLogging);
    }

    private void startBatteryStateLogging() {
        // The start action is disabled while logFileDirectory is null, so get() has a value here;
        // the file is named battery.log inside that directory.
        batteryLogService.csvOutputFileProperty().set(logFileDirectory.get().resolve("battery.log"));
        batteryLogService.restart();
        // Registering after restart makes the running service the one later pages pick up in their
        // constructor.
        ServiceLookup.add(batteryLogService);
    }

    public void stopBatteryStateLogging() {
        ServiceLookup.remove(batteryLogService);
        batteryLogService.cancel();
    }
}
