/*
 * Lets a user set the WLAN TX test parameters and run a WifiTXTestService with them: channel,
 * antenna, bandwidth and rate come from choice boxes, and output power, packet delay and MPDU size
 * from number fields. Each control is bound one-way into a service property, so the service sees
 * whatever the controls hold when Start calls restart. A read-only text area shows the service
 * value, with the failure cause appended when the service fails. Start and Stop swap visibility by
 * the running flag, and hiding the page cancels a running test.
 */
package ch.schiller.maintenance;

import ch.schiller.commons.EnumStringConverter;
import ch.schiller.commons.I18N;
import ch.schiller.fx.components.NumberTextField;
import ch.schiller.maintenance.service.WifiTXTestService;
import ch.schiller.maintenance.service.WifiTXTestService.EAntenna;
import ch.schiller.maintenance.service.WifiTXTestService.EBandwidth;
import ch.schiller.maintenance.service.WifiTXTestService.ETransmissionRate;
import ch.schiller.maintenance.service.WifiTXTestService.EWifiChannel;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;
import ch.schiller.ui.workflow.ActivityAction;

import java.math.BigDecimal;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.concurrent.Worker;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import org.controlsfx.validation.ValidationSupport;

/**
 * Maintenance page for the WLAN TX test: the calibrator settings, start and stop, and the test's
 * output.
 */
public final class WifiTXTestPage extends AbstractSettingsPage {

    /**
     * One service instance; every row, the output area and both actions are bound to it.
     */
    private final WifiTXTestService txTestService = new WifiTXTestService();

    /**
     * @param wlanEnabled whether WLAN is enabled in the device settings; the test then only asks
     *                    to disable it
     */
    public WifiTXTestPage(final boolean wlanEnabled) {
        super(I18N.translate(WifiTXTestPage.class, "maintenance.connectivity.wifitxtest.title"), null);
        // This is stored on the service before the page is built; the page does not read it again.
        txTestService.wlanEnabledProperty().set(wlanEnabled);
    }

    @Override
    public int getPosition() {
        // A fixed position value, 400 here against the 500 of the climate test and WLAN debug
        // pages.
        return 400;
    }

    @Override
    public boolean isNeedsKeyboard() {
        // The keyboard is requested for the three number fields.
        return true;
    }

    @Override
    protected Node createSettingsPageNode() {
        final SettingPaneBuilder builder = new SettingPaneBuilder(lockedProperty());
        // Each choice box starts on its enum's first constant, so the service starts with the
        // first channel, antenna, bandwidth and rate.
        addChoiceRow(builder, "channel", txTestService.channelProperty(), EWifiChannel.values());
        addChoiceRow(builder, "antenna", txTestService.antennaProperty(), EAntenna.values());
        addChoiceRow(builder, "bandwidth", txTestService.bandwidthProperty(), EBandwidth.values());
        addChoiceRow(builder, "rate", txTestService.transmissionRateProperty(), ETransmissionRate.values());
        // The number rows start at 0, 100 and 1000, and all three accept 0 to 999999.
        addNumberRow(builder, "power", txTestService.outputPowerProperty(), 0);
        addNumberRow(builder, "packetdelay", txTestService.packetDelayProperty(), 100);
        addNumberRow(builder, "mpdusize", txTestService.mpduSizeProperty(), 1000);

        // The service value is the whole log so far; a failure adds its cause below it.
        final TextArea output = new TextArea();
        output.setId("WifiTXTestOutput");
        output.setEditable(false);
        // Recomputed when the value or the state changes. The state is observed too because a
        // failure changes only the state, and the cause must still appear.
        output.textProperty().bind(Bindings.createStringBinding(this::outputText,
                txTestService.valueProperty(), txTestService.stateProperty()));
        builder.addNodes(output);
        // The text area takes the leftover vertical space of the grid.
        GridPane.setVgrow(output, Priority.ALWAYS);

        initActions();
        return builder.build();
    }

    private String outputText() {
        // Before the first run a JavaFX service value is null, which is shown as empty text here.
        final String text = txTestService.getValue() != null ? txTestService.getValue() : "";
        // Only FAILED appends a cause; a cancelled or successful run shows just the log text.
        if (txTestService.getState() == Worker.State.FAILED) {
            // The exception object itself, not its message, is passed to the translation as the
            // argument.
            return text + I18N.translate(WifiTXTestPage.class, "maintenance.connectivity.wifitxtest.failed",
                    txTestService.getException());
        }
        return text;
    }

    private <E extends Enum<E>> void addChoiceRow(final SettingPaneBuilder builder, final String key,
                                                  final ObjectProperty<E> target, final E[] values) {
        final ChoiceBox<E> choiceBox = new ChoiceBox<>();
        choiceBox.getItems().setAll(values);
        // getDeclaringClass gives the enum type even for constants with their own bodies. The
        // values array must not be empty, or values[0] throws.
        choiceBox.setConverter(new EnumStringConverter<>(values[0].getDeclaringClass()));
        // The first item is selected before binding, so the target gets the first constant at once
        // instead of null.
        choiceBox.getSelectionModel().selectFirst();
        choiceBox.setMaxWidth(Integer.MAX_VALUE);
        // The binding is one-way: the service property follows the selection and cannot be set
        // elsewhere while bound.
        target.bind(choiceBox.getSelectionModel().selectedItemProperty());
        builder.addLabeledRow(I18N.translate(WifiTXTestPage.class, "maintenance.connectivity.wifitxtest." + key), choiceBox);
    }

    private void addNumberRow(final SettingPaneBuilder builder, final String key,
                              final ObjectProperty<Integer> target, final int initialValue) {
        // Unlike ClimateTestPage's helper, these fields get no id and share one fixed range of 0
        // to 999999.
        final NumberTextField field = new NumberTextField(new ValidationSupport(), true);
        field.setText(String.valueOf(initialValue));
        field.setLowerLimit(BigDecimal.ZERO);
        field.setUpperLimit(BigDecimal.valueOf(999999));
        field.setMaxWidth(Integer.MAX_VALUE);
        // The validated text is parsed with Integer.valueOf; e.g. "250" in the packet delay field
        // sets the packet delay to 250.
        target.bind(Bindings.createObjectBinding(() -> Integer.valueOf(field.validatedTextProperty().get()),
                field.validatedTextProperty()));
        builder.addLabeledRow(I18N.translate(WifiTXTestPage.class, "maintenance.connectivity.wifitxtest." + key), field);
    }

    private void initActions() {
        final ActivityAction startAction = new ActivityAction("StartWifiTXTest",
                I18N.translate(WifiTXTestPage.class, "maintenance.connectivity.wifitxtest.start"), null,
                e -> txTestService.restart());
        startAction.setPosition(0);
        // Start and Stop share position 0; exactly one of them is visible.
        startAction.visibleProperty().bind(txTestService.runningProperty().not());
        final ActivityAction stopAction = new ActivityAction("StopWifiTXTest",
                I18N.translate(WifiTXTestPage.class, "maintenance.connectivity.wifitxtest.stop"), null,
                e -> txTestService.cancel());
        stopAction.setPosition(0);
        stopAction.visibleProperty().bind(txTestService.runningProperty());
        getSettingsActions().add(startAction);
        getSettingsActions().add(stopAction);
    }

    @Override
    public void onHide() {
        // The test transmits until it is cancelled, so it does not outlive the page.
        if (txTestService.isRunning()) {
            // The isRunning guard leaves a service that is not running in the state it is in.
            txTestService.cancel();
        }
    }
}
