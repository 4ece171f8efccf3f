/*
 * Drives a long-running test that takes an ECG recording at a fixed interval and toggles battery
 * charging around a capacity threshold. start resets the counters, switches charging off and
 * schedules a once-a-second tick that posts update to the FX thread. Each tick decides whether a
 * recording is due, restarts the acquire-and-print service if so, and enables or disables the
 * charger by time of day and battery capacity. stop cancels the tick and the service and
 * re-enables charging. The properties are shared with callers, some read-only and some editable
 * settings.
 */
package ch.schiller.maintenance.service;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.recording.recg.acquire.RecgAcquiringBuffer;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.reporting.ReportConfig;
import ch.schiller.services.TaskScheduler;
import ch.schiller.services.spi.battery.IBatteryChargerService;
import ch.schiller.services.spi.battery.IBatteryStateService;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ClimateTestController {

    private static final Logger LOG = LoggerFactory.getLogger(ClimateTestController.class);

    private final BooleanProperty runningProperty = new SimpleBooleanProperty();
    private final ObjectProperty<LocalDateTime> startTimeProperty = new SimpleObjectProperty<>();
    /**
     * Time elapsed since start, refreshed on each tick.
     */
    private final ObjectProperty<Duration> runningTimeProperty = new SimpleObjectProperty<>(Duration.ZERO);
    private final ObjectProperty<LocalDateTime> lastRecordingTimeProperty = new SimpleObjectProperty<>();
    private final IntegerProperty recordingCountProperty = new SimpleIntegerProperty();
    /**
     * Seconds between recordings, default 3600; exposed as recordingPeriodProperty.
     */
    private final ObjectProperty<Integer> recordingIntervalProperty = new SimpleObjectProperty<>(60 * 60);

    /**
     * Time of day after which charging may be switched back on, default 11:00.
     */
    private final ObjectProperty<LocalTime> chargeStartTimeProperty = new SimpleObjectProperty<>(LocalTime.of(11, 0));
    /**
     * Capacity threshold that both starts and stops charging, default 70.
     */
    private final ObjectProperty<Integer> chargeCapacityProperty = new SimpleObjectProperty<>(70);
    /**
     * Starts true so that the deactivation in start logs and clears it.
     */
    private final BooleanProperty chargingProperty = new SimpleBooleanProperty(true);

    /**
     * Bound into the acquire service in the constructor, so a change reaches the next acquisition.
     */
    private final ObjectProperty<Integer> pageCountProperty = new SimpleObjectProperty<>(1);


    /**
     * Non-null exactly while a run is active; start and stop test it so that repeated calls are
     * ignored.
     */
    private ScheduledFuture<?> updateTask;
    private final ClimateTestAcquireAndPrintService acquireAndPrintService;

    public ClimateTestController(final RecgAcquiringBuffer acquireBuffer,
                                 final Function<IReportDataModel, ReportConfig> reportConfigSupplier) {

        acquireAndPrintService = new ClimateTestAcquireAndPrintService(acquireBuffer, reportConfigSupplier);
        acquireAndPrintService.pageCountProperty().bind(pageCountProperty);
    }

    public void start() {
        // A second start while running is ignored and keeps the current counters.
        if (updateTask == null) {
            startTimeProperty.setValue(LocalDateTime.now());
            recordingCountProperty.set(0);
            lastRecordingTimeProperty.set(null);
            // Charging is switched off when a run begins, and the first tick follows without
            // delay.
            deactivateBatteryCharger();
            // Update every second
            updateTask = TaskScheduler.getInstance().scheduleWithFixedDelay(
                    () -> Platform.runLater(this::update), 0, 1, TimeUnit.SECONDS);

            runningProperty.set(true);
        }
    }

    public void stop() {
        if (updateTask != null) {
            // Cancelling with interruption stops future ticks, and the acquire service is
            // cancelled too so no recording carries on after stop.
            updateTask.cancel(true);
            updateTask = null;

            acquireAndPrintService.cancel();
            runningProperty.set(false);
        }
        // The charger is enabled even when no run was active.
        activateBatteryCharger();
    }


    /**
     * Runs on the FX thread every second via Platform.runLater; a tick still queued after stop
     * does nothing.
     */
    private void update() {
        if (!runningProperty.get()) {
            return;
        }
        checkRecordingInterval();
        checkChargingStartTime();


        // start sets the start time before ticks begin, so it is non-null here.
        runningTimeProperty.set(Duration.between(startTimeProperty.get(), LocalDateTime.now()));
    }

    private void checkRecordingInterval() {
        // Until the first recording, the interval is measured from the start time.
        LocalDateTime previousRecordingTime = (lastRecordingTimeProperty.get() != null)
                ? lastRecordingTimeProperty.get()
                : startTimeProperty.get();
        // isAfter is strict: with 3600 seconds and a start at 10:00:00, the first tick after
        // 11:00:00 triggers, and the next one comes an hour after that tick.
        if (LocalDateTime.now().isAfter(previousRecordingTime.plus(Duration.ofSeconds(recordingIntervalProperty.get())))) {

            LOG.info("LongTermTest: Acquire recording");
            // Time and count are updated before the service restarts, so they count attempts,
            // including ones that fail later.
            lastRecordingTimeProperty.set(LocalDateTime.now());
            recordingCountProperty.set(recordingCountProperty.get() + 1);

            // restart cancels an acquisition still running and begins a new one.
            acquireAndPrintService.restart();
        }
    }

    private void checkChargingStartTime() {
        // Unlike the charger below, this service is looked up without an optional fallback.
        IBatteryStateService batteryState = ServiceLookup.lookup(IBatteryStateService.class);

        // In case charging is not yet started, check if the charge start time has been reached
        // If the battery is not already full we have to start the charging
        if (!chargingProperty.get()
                && batteryState.capacityProperty().get() < chargeCapacityProperty.get()
                && LocalTime.now().isAfter(chargeStartTimeProperty.get())) {

            // Only the time of day is compared, so after the start time charging resumes whenever
            // capacity drops below the threshold until midnight, e.g. at 15:00 with capacity 68
            // against 70.
            activateBatteryCharger();
        }
        // In case the battery has reached the configured capacity we have to stop the charging
        if (chargingProperty.get()
                && batteryState.capacityProperty().get() >= chargeCapacityProperty.get()) {

            // When the first check just activated charging, the flag is still false in this tick,
            // so this second check cannot undo it at once.
            deactivateBatteryCharger();
        }
    }

    private void activateBatteryCharger() {
        if (!chargingProperty.get()) {
            LOG.info("LongTermTest: Start Charging");
            // The flag changes only when the posted runnable runs on the FX thread, whereas the
            // charger call below acts at once.
            Platform.runLater(() -> chargingProperty.set(true));
        }
        // Without a charger service, only the flag changes.
        ServiceLookup.lookupOptional(IBatteryChargerService.class)
                .ifPresent(charger -> charger.enableCharge(true));
    }


    private void deactivateBatteryCharger() {
        if (chargingProperty.get()) {
            LOG.info("LongTermTest: Stop Charging");
            Platform.runLater(() -> chargingProperty.set(false));
        }
        ServiceLookup.lookupOptional(IBatteryChargerService.class)
                .ifPresent(charger -> charger.enableCharge(false));
    }

    public ReadOnlyBooleanProperty runningProperty() {
        return runningProperty;
    }

    public ReadOnlyBooleanProperty chargingProperty() {
        return chargingProperty;
    }

    public ReadOnlyObjectProperty<Duration> runningTimeProperty() {
        return runningTimeProperty;
    }

    public ReadOnlyObjectProperty<LocalDateTime> startTimeProperty() {
        return startTimeProperty;
    }

    public ReadOnlyObjectProperty<LocalDateTime> lastRecordingTimeProperty() {
        return lastRecordingTimeProperty;
    }

    public ReadOnlyIntegerProperty recordingCountProperty() {
        return recordingCountProperty;
    }

    /**
     * Returns the recording interval in seconds.
     */
    public ObjectProperty<Integer> recordingPeriodProperty() {
        return recordingIntervalProperty;
    }

    public ObjectProperty<LocalTime> chargeStartTimeProperty() {
        return chargeStartTimeProperty;
    }

    public ObjectProperty<Integer> chargeCapacityProperty() {
        return chargeCapacityProperty;
    }

    public ObjectProperty<Integer> pageCountProperty() {
        return pageCountProperty;
    }
}
