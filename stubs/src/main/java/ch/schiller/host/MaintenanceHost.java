// Host stand-in: the device application's maintenance window. It registers the host services,
// creates every maintenance page with this machine's settings (HostSettings), groups them into
// one MaintenancePageProvider per category and shows them with their settings actions.
package ch.schiller.host;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.maintenance.CSETestPage;
import ch.schiller.maintenance.CTSTestPage;
import ch.schiller.maintenance.ClimateTestPage;
import ch.schiller.maintenance.ErrorLogPage;
import ch.schiller.maintenance.IMaintenancePageProvider;
import ch.schiller.maintenance.LCDTouchTestPage;
import ch.schiller.maintenance.MaintenancePageProvider;
import ch.schiller.maintenance.NetworkCommunicationTestPage;
import ch.schiller.maintenance.PMDetectionTestPage;
import ch.schiller.maintenance.PerformanceTestPage;
import ch.schiller.maintenance.PrinterCalibrationPage;
import ch.schiller.maintenance.PrinterLogPage;
import ch.schiller.maintenance.RecordingGeneratorPage;
import ch.schiller.maintenance.SerialNumberPage;
import ch.schiller.maintenance.UploadDeviceInfoPage;
import ch.schiller.maintenance.UsbPerformanceTestPage;
import ch.schiller.maintenance.WifiDebugPage;
import ch.schiller.maintenance.WifiTXTestPage;
import ch.schiller.maintenance.battery.BatteryInfoPage;
import ch.schiller.maintenance.printer.BurnTimePage;
import ch.schiller.maintenance.serialport.ComPortTestPage;
import ch.schiller.maintenance.service.RecordingGeneratorService;
import ch.schiller.recording.recg.acquire.RecgAcquiringBuffer;
import ch.schiller.reporting.ReportConfig;
import ch.schiller.services.datamanager.DataDevices;
import ch.schiller.settings.ISettingsPage;
import ch.schiller.ui.IApplicationWindow;
import ch.schiller.ui.workflow.ActivityAction;

import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

import javafx.application.Application;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

public class MaintenanceHost extends Application {

    public static final double WIDTH = 1024;
    public static final double HEIGHT = 600;

    private final BorderPane root = new BorderPane();
    private final HBox actionBar = new HBox(8);
    private final InvalidationListener actionsListener = this::updateActions;
    private ISettingsPage shownPage;

    /** Registers the services the device application offers to the pages. */
    public static void registerServices(RecgAcquiringBuffer acquiringBuffer) {
        FileBootloaderEnvironment bootloaderEnvironment = new FileBootloaderEnvironment();
        ServiceLookup.add(bootloaderEnvironment);
        ServiceLookup.add(new HostDeviceInfo(bootloaderEnvironment));
        ServiceLookup.add(new SimulatorEcgDeviceFactory());
        ServiceLookup.add(new HostPowersaveConfig());
        ServiceLookup.add(new HostStorageCapacityService());
        ServiceLookup.add(new HostStorageDevices());
        ServiceLookup.add(new HostBatteryStateService());
        ServiceLookup.add(new HostBatteryChargerService());
        DataDevices.getInstance().addStorageListener(acquiringBuffer);
    }

    /** Creates every maintenance page, one provider per category. */
    public static List<IMaintenancePageProvider> createProviders(double width, double height, RecgAcquiringBuffer acquiringBuffer) {
        Path usb = HostSettings.usbMountBase();
        return List.of(
                new MaintenancePageProvider(100, "maintenance.category.system",
                        new SerialNumberPage(ServiceLookup.lookup(FileBootloaderEnvironment.class)),
                        new LCDTouchTestPage((int) width, (int) height),
                        new BatteryInfoPage(HostSettings.batteryFolders().toArray(Path[]::new)),
                        new UploadDeviceInfoPage()),
                new MaintenancePageProvider(200, "maintenance.category.connectivity",
                        new UsbPerformanceTestPage(usb),
                        new ComPortTestPage(HostSettings.comPort1(), HostSettings.comPort2()),
                        new NetworkCommunicationTestPage(
                                new KeyCodeCombination(KeyCode.P, KeyCombination.SHORTCUT_DOWN),
                                new KeyCodeCombination(KeyCode.S, KeyCombination.SHORTCUT_DOWN)),
                        new WifiTXTestPage(HostSettings.wlanEnabled()),
                        new WifiDebugPage(HostSettings.wifiDebugLog())),
                new MaintenancePageProvider(300, "maintenance.category.printer",
                        new PrinterCalibrationPage(),
                        new PrinterLogPage(),
                        new BurnTimePage()),
                new MaintenancePageProvider(400, "maintenance.category.ecg",
                        new PMDetectionTestPage(),
                        new PerformanceTestPage(),
                        new CTSTestPage(usb),
                        new CSETestPage(usb),
                        new ClimateTestPage(acquiringBuffer, model -> new ReportConfig(10))),
                new MaintenancePageProvider(500, "maintenance.category.logger",
                        new ErrorLogPage(HostSettings.logFolder().toString(), KeyCode.ENTER, usb)),
                new MaintenancePageProvider(600, "maintenance.category.recordinggenerator",
                        new RecordingGeneratorPage(new RecordingGeneratorService(),
                                List.of(ERecordingType.RestingECG, ERecordingType.RestingRhythm, ERecordingType.ExerciseECG))));
    }

    @Override
    public void start(Stage stage) {
        RecgAcquiringBuffer acquiringBuffer = new RecgAcquiringBuffer();
        registerServices(acquiringBuffer);

        TreeItem<Object> categories = new TreeItem<>();
        createProviders(WIDTH, HEIGHT, acquiringBuffer).stream()
                .sorted(Comparator.comparingInt(IMaintenancePageProvider::getPosition))
                .forEach(provider -> {
                    TreeItem<Object> category = new TreeItem<>(provider.getCategoryName());
                    category.setExpanded(true);
                    provider.getMaintenancePages().stream()
                            .sorted(Comparator.comparingInt(ISettingsPage::getPosition))
                            .forEach(page -> category.getChildren().add(new TreeItem<>(page)));
                    categories.getChildren().add(category);
                });
        TreeView<Object> navigation = new TreeView<>(categories);
        navigation.setShowRoot(false);
        navigation.setPrefWidth(300);
        navigation.setCellFactory(view -> new TreeCell<>() {
            @Override
            protected void updateItem(Object item, boolean empty) {
                super.updateItem(item, empty);
                setText(empty || item == null ? null : item instanceof ISettingsPage page ? page.getTitle() : item.toString());
            }
        });
        navigation.getSelectionModel().selectedItemProperty().addListener((obs, old, item) -> {
            if (item != null && item.getValue() instanceof ISettingsPage page) {
                show(page);
            }
        });

        actionBar.setPadding(new Insets(8));
        root.setLeft(navigation);
        root.setBottom(actionBar);

        Scene scene = new Scene(root, WIDTH, HEIGHT);
        scene.getStylesheets().add(MaintenanceHost.class.getResource("/ch/schiller/maintenance/maintenance.css").toExternalForm());
        ServiceLookup.add((IApplicationWindow) () -> scene);
        stage.setTitle("Maintenance");
        stage.setScene(scene);
        stage.setOnHidden(e -> System.exit(0));
        stage.show();
    }

    private void show(ISettingsPage page) {
        if (shownPage != null) {
            shownPage.onHide();
            shownPage.getSettingsActions().removeListener(actionsListener);
        }
        shownPage = page;
        root.setCenter(page.getPage());
        page.getSettingsActions().addListener(actionsListener);
        updateActions(null);
        page.onDisplay();
    }

    private void updateActions(Observable changed) {
        actionBar.getChildren().clear();
        shownPage.getSettingsActions().stream()
                .sorted(Comparator.comparingInt(ActivityAction::getPosition))
                .forEach(action -> {
                    Button button = new Button();
                    button.setMnemonicParsing(false);
                    button.setId(action.getId());
                    button.textProperty().bind(action.textProperty());
                    button.visibleProperty().bind(action.visibleProperty());
                    button.managedProperty().bind(action.visibleProperty());
                    button.disableProperty().bind(action.disabledProperty());
                    button.setOnAction(e -> action.fire());
                    actionBar.getChildren().add(button);
                });
    }

    public static void main(String... args) {
        Application.launch(MaintenanceHost.class, args);
    }
}
