/*
 * A grid showing the fields of one battery info object, with translated titles in column 0 and one
 * or more value labels to the right. Each value label gets its text from a binding in
 * createInfoLabel that applies an extractor to the current batteryInfo. addLabeledRow places rows
 * in call order using rowCount, so the constructor's order is the display order.
 */
package ch.schiller.maintenance.battery;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.converter.DurationConverter;
import ch.schiller.services.embedded.smartbattery.SmartBatteryInfo;

import java.util.Objects;
import java.util.function.Function;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class SmartBatteryInfoPane extends GridPane {
    private final ObjectProperty<SmartBatteryInfo> batteryInfo = new SimpleObjectProperty<>();

    /**
     * Index of the next free row; addLabeledRow uses it and then increments it.
     */
    private int rowCount;

    public SmartBatteryInfoPane() {
        addLabeledRow(
                I18N.translate(SmartBatteryInfoPane.class, "maintenance.system.battery.technology"),
                createInfoLabel(SmartBatteryInfo::getTechnology)
        );
        addLabeledRow(
                I18N.translate(SmartBatteryInfoPane.class, "maintenance.system.battery.serialnumber"),
                createInfoLabel(SmartBatteryInfo::getSerialNumber)
        );
        addLabeledRow(
                I18N.translate(SmartBatteryInfoPane.class, "maintenance.system.battery.status"),
                createInfoLabel(SmartBatteryInfo::getStatus)
        );
        // For a capacity of 80 this shows "80 %"; %% is the escape for a literal percent sign.
        addLabeledRow(
                I18N.translate(SmartBatteryInfoPane.class, "maintenance.system.battery.capacity"),
                createInfoLabel(info -> String.format("%d %%", info.getCapacity()))
        );
        addLabeledRow(
                I18N.translate(SmartBatteryInfoPane.class, "maintenance.system.battery.cyclecount"),
                createInfoLabel(info -> String.valueOf(info.getCycleCount()))
        );
        addLabeledRow(
                I18N.translate(SmartBatteryInfoPane.class, "maintenance.system.battery.health"),
                createInfoLabel(SmartBatteryInfo::getHealth)
        );
        // The raw value is divided by 10, so 253 shows as "25.3 °C".
        addLabeledRow(
                I18N.translate(SmartBatteryInfoPane.class, "maintenance.system.battery.temperature"),
                createInfoLabel(info -> String.format("%1$,.1f °C", info.getTemperature() / 10.0))
        );
        // Charge values are divided by 1,000,000, so 2,500,000 shows as "2.50 Ah"; the three
        // columns hold current, maximum and design maximum.
        final String chargeLabelFormat = "%1$,.2f Ah";
        addLabeledRow(
                I18N.translate(SmartBatteryInfoPane.class, "maintenance.system.battery.charge"),
                createInfoLabel(info -> String.format(chargeLabelFormat, (info.getCharge() / 1_000_000d))),
                createInfoLabel(info -> String.format(chargeLabelFormat, (info.getChargeMax() / 1_000_000d))),
                createInfoLabel(info -> String.format(chargeLabelFormat, (info.getChargeMaxDesign() / 1_000_000d)))
        );
        // Energy uses the same divisor with one decimal, so 45,600,000 shows as "45.6 Wh".
        final String energyLabelFormat = "%1$,.1f Wh";
        addLabeledRow(
                I18N.translate(SmartBatteryInfoPane.class, "maintenance.system.battery.energy"),
                createInfoLabel(info -> String.format(energyLabelFormat, (info.getEnergy() / 1_000_000d))),
                createInfoLabel(info -> String.format(energyLabelFormat, (info.getEnergyMax() / 1_000_000d))),
                createInfoLabel(info -> String.format(energyLabelFormat, (info.getEnergyMaxDesign() / 1_000_000d)))
        );
        addLabeledRow(
                I18N.translate(SmartBatteryInfoPane.class, "maintenance.system.battery.voltage"),
                createInfoLabel(info -> String.format("%1$,.2f V", (info.getVoltage() / 1_000_000d))),
                createInfoLabel(info -> String.format("%1$,.2f V", (info.getVoltageMaxDesign() / 1_000_000d)))
        );
        addLabeledRow(
                I18N.translate(SmartBatteryInfoPane.class, "maintenance.system.battery.current"),
                createInfoLabel(info -> String.format("%1$,.2f A", (info.getCurrent() / 1_000_000d)))
        );
        // The status is compared in lower case, so "Discharging" shows "-"; a null or any other
        // status shows the converted charge duration.
        addLabeledRow(
                I18N.translate(SmartBatteryInfoPane.class, "maintenance.system.battery.chargeduration"),
                createInfoLabel(info -> (info.getStatus() != null) && Objects.equals("discharging", info.getStatus().toLowerCase())
                        ? "-"
                        : new DurationConverter().toString(info.getChargeDuration()))
        );
        // This row mirrors the one above, showing "-" only while the status is charging.
        addLabeledRow(
                I18N.translate(SmartBatteryInfoPane.class, "maintenance.system.battery.remainingDuration"),
                createInfoLabel(info -> (info.getStatus() != null) && Objects.equals("charging", info.getStatus().toLowerCase())
                        ? "-"
                        : new DurationConverter().toString(info.getRemainingDuration()))
        );
    }

    private Label createInfoLabel(Function<SmartBatteryInfo, String> extractValue) {
        Label label = new Label();
        // The binding depends only on batteryInfo, so the text is recomputed when a different
        // object is set, not when the same object is set again; a null info gives null text, so
        // the extractor never sees null.
        label.textProperty().bind(Bindings.createStringBinding(() -> {
            SmartBatteryInfo info = batteryInfo.get();
            return (info != null) ? extractValue.apply(info) : null;
        }, batteryInfo));
        return label;
    }

    /**
     * The title label points to the first value node; the title column does not grow and value
     * columns do, and a call with no value nodes still uses up a row.
     */
    private void addLabeledRow(String title, Node... valueNodes) {
        Label label = new Label();
        label.setText(title);
        label.getStyleClass().add("setting-label");
        if (valueNodes.length > 0) {
            label.setLabelFor(valueNodes[0]);
        }
        GridPane.setHgrow(label, Priority.NEVER);
        add(label, 0, rowCount);
        int colIdx = 1;
        for (Node valueNode : valueNodes) {
            GridPane.setHgrow(valueNode, Priority.ALWAYS);
            add(valueNode, colIdx++, rowCount);
        }
        rowCount++;
    }

    /**
     * BatteryInfoPage binds this property to its per-path property, so each tab follows updates
     * for its own battery.
     */
    public ObjectProperty<SmartBatteryInfo> batteryInfoProperty() {
        return batteryInfo;
    }
}
