/*
 * Maintenance page to view and change the device serial number stored through SerialNumberStorage
 * over the bootloader environment. The original and current numbers appear as labels bound to
 * string properties, and a masked input is bidirectionally bound to serialNumberProperty.
 * onDisplay reloads all three values from storage each time the page is shown. Storing, whether by
 * the action or by Enter, parses the input, checks its number group against the device info,
 * writes it and reloads. A new storage object is created for each read or write.
 */
package ch.schiller.maintenance;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.fx.components.MaskTextField;
import ch.schiller.services.embedded.IBootloaderEnvironment;
import ch.schiller.services.embedded.SerialNumberStorage;
import ch.schiller.services.spi.SerialNumber;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.workflow.ActivityAction;

import java.util.Objects;
import java.util.regex.Pattern;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("squid:S3740")
public class SerialNumberPage extends AbstractSettingsPage {
    private static final Logger LOG = LoggerFactory.getLogger(SerialNumberPage.class);

    /**
     * Text being edited; it drives the validity binding of the set action and is null when no
     * serial number is stored.
     */
    private final StringProperty serialNumberProperty = new SimpleStringProperty();
    /**
     * Display texts for the labels, falling back to a translated "not available" message when
     * storage returns nothing.
     */
    private final StringProperty currentSerialNumber = new SimpleStringProperty();
    private final StringProperty originalSerialNumber = new SimpleStringProperty();
    private final IBootloaderEnvironment bootldrEnvironment;

    /**
     * Assigned in createSettingsPageNode and null before that.
     */
    private MaskTextField serialNumberField;

    public SerialNumberPage(IBootloaderEnvironment bootldrEnvironment) {
        super(I18N.translate(SerialNumberPage.class, "maintenance.system.serialnumber.title"), null);
        // A null environment is rejected here at construction rather than on first storage access.
        this.bootldrEnvironment = Objects.requireNonNull(bootldrEnvironment);
    }

    @Override
    public int getPosition() {
        return 200;
    }

    @Override
    protected Node createSettingsPageNode() {
        // Uses its own property that stays false instead of the page's lockedProperty, so this
        // builder never locks these rows.
        SettingPaneBuilder builder = new SettingPaneBuilder(new SimpleBooleanProperty(false)).setCssStyleClassForComponents("input-label");

        // Original Serial Number
        Label originalSerialNumberLabel = builder.createLabel(null);
        originalSerialNumberLabel.textProperty().bind(originalSerialNumber);
        builder.addNodes(builder.createLabel(I18N.translate(SerialNumberPage.class, "maintenance.system.serialnumber.original.text")), originalSerialNumberLabel);

        Label currentSerialNumberLabel = builder.createLabel(null);
        currentSerialNumberLabel.textProperty().bind(currentSerialNumber);
        builder.addNodes(builder.createLabel(I18N.translate(SerialNumberPage.class, "maintenance.system.serialnumber.current.text")), currentSerialNumberLabel);

        // Serial number input mask
        serialNumberField = new MaskTextField();
        // Four digits, a dot, then six digits, the same shape isValidSerialNumber accepts, e.g.
        // 1234.567890.
        serialNumberField.setInputMask("9999.999999");
        serialNumberField.setPlaceHolder('_');
        serialNumberField.textProperty().bindBidirectional(serialNumberProperty);
        serialNumberField.getProperties().put("Numeric", Boolean.TRUE);
        serialNumberField.setOnKeyPressed(keyEvent -> {
            // Same validity check as the action's binding, so Enter cannot store a value the
            // button would refuse.
            if (keyEvent.getCode() == KeyCode.ENTER && isValidSerialNumber()) {
                storeSerialNumber();
            }
        });

        builder
                .setCssStyleClassForComponents(null)
                .addLabeledRow(I18N.translate(SerialNumberPage.class, "maintenance.system.serialnumber.textfield.text"), serialNumberField);

        initializeActions();

        return builder.build();
    }

    private void initializeActions() {
        ActivityAction setSerialNumberAction = new ActivityAction("SetSerialNbr",
                I18N.translate(SerialNumberPage.class, "maintenance.system.serialnumber.setsn.text"), null, e -> storeSerialNumber());
        setSerialNumberAction.setPosition(5);
        getSettingsActions().add(setSerialNumberAction);

        // Recomputed on every change of serialNumberProperty and negated, so the action is
        // disabled while the text is null or does not match.
        BooleanBinding disableButton = Bindings.createBooleanBinding(this::isValidSerialNumber, serialNumberProperty).not();
        setSerialNumberAction.disabledProperty().bind(disableButton);
    }

    @Override
    public void onDisplay() {
        // update values from the storage
        updateSerialNumberValues();
        super.onDisplay();
    }


    private boolean isValidSerialNumber() {
        // Anchored, so "1234.567890" matches while "1234.56789" or "12345.567890" do not; the
        // pattern is compiled again on every call.
        Pattern serialNoPattern = Pattern.compile("^\\d{4}\\.\\d{6}$");
        return serialNumberProperty.get() != null && serialNoPattern.matcher(serialNumberProperty.get()).matches();
    }

    private void updateSerialNumberValues() {
        SerialNumber sn = new SerialNumberStorage(bootldrEnvironment).getSerialNumber();
        // An absent serial number leaves the input empty rather than showing the fallback text.
        serialNumberProperty.set(sn != null ? sn.getAsString() : null);
        currentSerialNumber.set(sn != null ? sn.getAsString() : I18N.translate(SerialNumberPage.class, "maintenance.system.serialnumber.notavailable"));

        SerialNumber original = new SerialNumberStorage(bootldrEnvironment).getOriginalSerialNumber();
        originalSerialNumber.set(original != null ? original.getAsString() : I18N.translate(SerialNumberPage.class, "maintenance.system.serialnumber.notavailable"));
    }

    private void storeSerialNumber() {
        // store internally
        SerialNumberStorage snStorage = new SerialNumberStorage(bootldrEnvironment);

        try {
            // Any IllegalArgumentException from parsing here or from storing below ends in the
            // catch, which logs and shows a store-failed dialog.
            SerialNumber sn = new SerialNumber(serialNumberProperty.get());

            // The number group must be one of the device's allowed groups; otherwise an error is
            // shown and nothing is written.
            if (!isSerialNumberGroupValid(sn.getNumberGroup())) {
                Dialogs.showError(
                        I18N.translate(SerialNumberPage.class, "maintenance.system.serialnumber.invalidSNGroup.title"),
                        I18N.translate(SerialNumberPage.class, "maintenance.system.serialnumber.invalidSNGroup.text", serialNumberProperty.get()),
                        "SNGroupErrorDialog");
                return;
            }

            snStorage.setSerialNumber(sn);
            // Reloading after the write makes the labels and the input show the stored value.
            updateSerialNumberValues();
            // After the reload this logs the value read back from storage, not just what was
            // typed.
            LOG.info("Set S/N for device to {}", serialNumberProperty.get());
            Dialogs.showInfo(I18N.translate(SerialNumberPage.class, "maintenance.system.serialnumber.storeSuccess.title"),
                    I18N.translate(SerialNumberPage.class, "maintenance.system.serialnumber.storeSuccess.text"),
                    "SNStoreSuccessDialog");
        } catch (IllegalArgumentException ex) {
            LOG.error("Error while setting S/N {}", serialNumberProperty.get(), ex);
            Dialogs.showError(
                    I18N.translate(SerialNumberPage.class, "maintenance.system.serialnumber.storeFailed.title"),
                    I18N.translate(SerialNumberPage.class, "maintenance.system.serialnumber.storeFailed.text", ex.getMessage()),
                    "SNStoreErrorDialog");
        }
    }

    private boolean isSerialNumberGroupValid(int snGroup) {
        // The device info service is looked up on every check.
        IDeviceInfo deviceInfo = ServiceLookup.lookup(IDeviceInfo.class);
        return deviceInfo.getSerialNumberGroups().contains(snGroup);
    }
}
