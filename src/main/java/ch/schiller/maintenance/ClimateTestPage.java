/*
 * Builds a settings page whose editable rows (recording interval, charge start time, charge
 * capacity, page count) feed a ClimateTestController, and whose status rows show the controller's
 * running time, start time, last recording, recording count and charging state. The controller
 * does the work. The page only binds controls to its properties and adds Start and Stop actions
 * that call start and stop. Showing the page submits a task that starts the ECG devices and
 * disables power saving when that service is registered. Hiding it enables power saving again,
 * stops the controller and submits a task that stops the devices.
 */
package ch.schiller.maintenance;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.dataprocessor.spi.device.IRhythmEcgDeviceFactory;
import ch.schiller.fx.components.NumberTextField;
import ch.schiller.fx.components.converter.DurationConverter;
import ch.schiller.maintenance.service.ClimateTestController;
import ch.schiller.recording.recg.acquire.RecgAcquiringBuffer;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.reporting.ReportConfig;
import ch.schiller.services.TaskScheduler;
import ch.schiller.services.datamanager.DataDevices;
import ch.schiller.services.power.IPowersaveConfig;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;
import ch.schiller.ui.workflow.ActivityAction;

import java.math.BigDecimal;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Function;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.util.converter.LocalTimeStringConverter;

import org.controlsfx.validation.ValidationSupport;

/**
 * Maintenance page for the climate (long-term) test: records and prints every interval and
 * switches the battery charger by time of day and capacity.
 */
public final class ClimateTestPage extends AbstractSettingsPage {

    /**
     * Used as both the parse and the format pattern of the charge start time: two-digit hour and
     * minute in 24-hour form, e.g. 07:30.
     */
    private static final DateTimeFormatter TIME_OF_DAY = DateTimeFormatter.ofPattern("HH:mm");
    /**
     * Only its format method is used here, and the pattern needs both date and time fields, so the
     * start and last recording values must carry both or formatting throws.
     */
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * One controller per page; every bound row, both actions and the show and hide hooks work on
     * this same instance.
     */
    private final ClimateTestController controller;

    /**
     * @param acquireBuffer        the buffer the recordings are taken from; the host keeps it
     *                             registered as a storage listener
     * @param reportConfigSupplier the report configuration for the printed recording
     */
    public ClimateTestPage(final RecgAcquiringBuffer acquireBuffer,
                           final Function<IReportDataModel, ReportConfig> reportConfigSupplier) {
        // The title comes from the module's texts under the same climatetest prefix that text()
        // uses.
        super(I18N.translate(ClimateTestPage.class, "maintenance.ecg.climatetest.title"), null);
        // The buffer and the report configuration function are only handed on; the page itself
        // never reads them.
        controller = new ClimateTestController(acquireBuffer, reportConfigSupplier);
    }

    @Override
    public int getPosition() {
        // A fixed position value for the host; WifiTXTestPage returns 400 and WifiDebugPage 500.
        return 500;
    }

    @Override
    public boolean isNeedsKeyboard() {
        // The keyboard is requested because the number and time rows take typed input.
        return true;
    }

    @Override
    protected Node createSettingsPageNode() {
        // The builder gets the page's locked property, and every row below is added through it.
        final SettingPaneBuilder builder = new SettingPaneBuilder(lockedProperty());
        // Whole numbers from 1 to 999999; through the binding in addNumberRow the field text
        // becomes the controller's recording period.
        addNumberRow(builder, "interval", controller.recordingPeriodProperty(), 1, 999999);
        final TextField chargeStartTime = new TextField();
        chargeStartTime.setId("ClimateTest-chargestarttime");
        final TextFormatter<LocalTime> chargeStartTimeFormatter = new TextFormatter<>(
                new LocalTimeStringConverter(TIME_OF_DAY, TIME_OF_DAY));
        // Bidirectional, so the field first shows the controller's start time and committed edits
        // flow back. The value only changes on commit, e.g. when a text like 06:45 is committed
        // with enter.
        chargeStartTimeFormatter.valueProperty().bindBidirectional(controller.chargeStartTimeProperty());
        chargeStartTime.setTextFormatter(chargeStartTimeFormatter);
        builder.addLabeledRow(text("chargestarttime"), chargeStartTime);
        // The limit runs from 0 to 100 and is compared with the battery capacity;
        // ClimateTestPageTest expects charging on at capacity 50 with limit 70, and off at 80.
        addNumberRow(builder, "chargecapacity", controller.chargeCapacityProperty(), 0, 100);
        // Page count accepts 1 to 99.
        addNumberRow(builder, "pagecount", controller.pageCountProperty(), 1, 99);
        builder.addSeparator();

        // One converter instance renders the running-time row through its toString.
        final DurationConverter durationConverter = new DurationConverter();
        addStatusRow(builder, "runningtime", controller.runningTimeProperty(), durationConverter::toString);
        // The method reference fits Function<T, String> because addStatusRow infers T from each
        // property's type.
        addStatusRow(builder, "starttime", controller.startTimeProperty(), DATE_TIME::format);
        addStatusRow(builder, "lastrecording", controller.lastRecordingTimeProperty(), DATE_TIME::format);
        addStatusRow(builder, "count", controller.recordingCountProperty(), String::valueOf);
        // The flag is shown as the translated on or off text, never as true or false.
        addStatusRow(builder, "charging", controller.chargingProperty(),
                charging -> text(charging ? "charging.on" : "charging.off"));

        // Start and Stop are registered before the built node is returned.
        initActions();
        return builder.build();
    }

    private void addNumberRow(final SettingPaneBuilder builder, final String key, final ObjectProperty<Integer> target,
                              final int lowerLimit, final int upperLimit) {
        // Each number field gets its own ValidationSupport instance.
        final NumberTextField field = new NumberTextField(new ValidationSupport(), true);
        field.setId("ClimateTest-" + key);
        // Starts with the controller's default, then drives the controller.
        field.setText(String.valueOf(target.get()));
        // Limits are passed as int and widened to BigDecimal for the field's range check.
        field.setLowerLimit(BigDecimal.valueOf(lowerLimit));
        field.setUpperLimit(BigDecimal.valueOf(upperLimit));
        // Integer.MAX_VALUE as maximum width lets the field stretch across its row.
        field.setMaxWidth(Integer.MAX_VALUE);
        // The binding is one-way: the controller property follows the validated text and cannot be
        // set elsewhere while bound. Integer.valueOf needs a decimal integer text here; e.g. "42"
        // typed in the interval field makes the recording period 42.
        target.bind(Bindings.createObjectBinding(() -> Integer.valueOf(field.validatedTextProperty().get()),
                field.validatedTextProperty()));
        builder.addLabeledRow(text(key), field);
    }

    private <T> void addStatusRow(final SettingPaneBuilder builder, final String key, final ObservableValue<T> value,
                                  final Function<T, String> format) {
        // The label is created without text; its text comes only from the binding below.
        final Label label = builder.createLabel(null);
        label.setId("ClimateTest-" + key);
        // This is evaluated again on every change of the value. A null value shows "--" and never
        // reaches format, so the formatters are never passed null.
        label.textProperty().bind(Bindings.createStringBinding(
                () -> value.getValue() == null ? "--" : format.apply(value.getValue()), value));
        builder.addLabeledRow(text(key), label);
    }

    private void initActions() {
        // The handler only calls start, so the test runs with whatever the bound rows hold at that
        // moment.
        final ActivityAction startAction = new ActivityAction("StartClimateTest", text("start"), null,
                e -> controller.start());
        startAction.setPosition(0);
        // Start and Stop share position 0; exactly one of them is visible.
        startAction.visibleProperty().bind(controller.runningProperty().not());
        final ActivityAction stopAction = new ActivityAction("StopClimateTest", text("stop"), null,
                e -> controller.stop());
        stopAction.setPosition(0);
        stopAction.visibleProperty().bind(controller.runningProperty());
        // Both actions are always registered; only their visibility decides which one shows.
        getSettingsActions().add(startAction);
        getSettingsActions().add(stopAction);
    }

    @Override
    public void onDisplay() {
        super.onDisplay();
        // The ECG devices run while the page is shown, as on the other ECG pages.
        TaskScheduler.getInstance().submitSequentialTask(new DataDevices.StartDevicesTask(true,
                ServiceLookup.lookup(IRhythmEcgDeviceFactory.class).createRhythmEcgDevice(), ELeadConfiguration.Standard12));
        // Power saving is disabled only when an IPowersaveConfig service is registered; otherwise
        // this does nothing.
        ServiceLookup.lookupOptional(IPowersaveConfig.class).ifPresent(IPowersaveConfig::disable);
    }

    @Override
    public void onHide() {
        super.onHide();
        // When no IPowersaveConfig service is registered, enabling it again is skipped in the same
        // way.
        ServiceLookup.lookupOptional(IPowersaveConfig.class).ifPresent(IPowersaveConfig::enable);
        // The test needs the devices, so it ends with the page; stop also enables the charger.
        controller.stop();
        TaskScheduler.getInstance().submitSequentialTask(new DataDevices.StopDevicesTask());
    }

    /**
     * Every text key shares the climatetest prefix; e.g. the key start looks up
     * maintenance.ecg.climatetest.start.
     */
    private static String text(final String key) {
        return I18N.translate(ClimateTestPage.class, "maintenance.ecg.climatetest." + key);
    }
}
