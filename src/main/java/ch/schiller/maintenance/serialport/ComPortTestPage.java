/*
 * Settings page that lets a user run ComPortTest on two fixed ports and watch its counters.
 * createSettingsPageNode must run first: it creates the test, the value labels, a status grid and
 * the start, stop and baud-rate actions. onDisplay then binds the test's baud rate to the chosen
 * rate and each label to a counter through a converter. onHide undoes those bindings and stops a
 * running test, so leaving the page closes the ports. The running property decides which action is
 * visible and whether the rate can change.
 */
package ch.schiller.maintenance.serialport;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.FTBindings;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;
import ch.schiller.ui.UIUtils;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ValueCycleActivityAction;

import java.util.Arrays;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

/**
 * Einstellungsseite und Kontrollzentrum für den COM Port Service Test.
 * 
 */
public class ComPortTestPage extends AbstractSettingsPage {

    private final String comport1;
    private final String comport2;
    /**
     * Created in createSettingsPageNode; onDisplay, onHide and the action handlers all dereference
     * it, so they depend on that method having run.
     */
    private ComPortTest comPortTest;
    private ValueCycleActivityAction<Integer> baudRateAction;

    /**
     * Value cells whose text comes only from the bindings made in onDisplay.
     */
    private Label readOk1;
    private Label readOk2;
    private Label readFail1;
    private Label readFail2;
    private Label writeOk1;
    private Label writeOk2;
    private Label speed1;
    private Label speed2;

    /**
     * Creates a new page to test two COM ports with the given device paths.
     * 
     * @param comport1
     *            Device path to first com port, e.g. /dev/ttyS1.
     * @param comport2
     *            Device path to second com port. e.g. /dev/ttyS2.
     */
    public ComPortTestPage(final String comport1, final String comport2) {
        super(I18N.translate(ComPortTestPage.class, "maintenance.connectivity.comporttest.title"), null);
        this.comport1 = comport1;
        this.comport2 = comport2;
    }

    @Override
    protected Node createSettingsPageNode() {
        this.comPortTest = new ComPortTest(comport1, comport2);

        SettingPaneBuilder builder = new SettingPaneBuilder(this.lockedProperty()).setCssStyleClassForComponents("input-label");
        readOk1 = builder.createLabel(null);
        readOk2 = builder.createLabel(null);
        readFail1 = builder.createLabel(null);
        readFail2 = builder.createLabel(null);
        writeOk1 = builder.createLabel(null);
        writeOk2 = builder.createLabel(null);
        speed1 = builder.createLabel(null);
        speed2 = builder.createLabel(null);

        GridPane statusGrid = new GridPane();
        // Column 0 holds the row captions, column 1 the first port and column 2 the second; the
        // three constraints use 33, 34 and 33.
        statusGrid.getColumnConstraints().addAll(
                UIUtils.newColConstraint(33d),
                UIUtils.newColConstraint(34d),
                UIUtils.newColConstraint(33d));

        // Row 0 leaves column 0 empty and puts each port path above its value column.
        statusGrid.add(builder.createLabel(comport1), 1, 0);
        statusGrid.add(builder.createLabel(comport2), 2, 0);

        statusGrid.addRow(1, builder.createLabel(I18N.translate(ComPortTestPage.class,
                "maintenance.connectivity.comporttest.readok")), readOk1, readOk2);
        statusGrid.addRow(2, builder.createLabel(I18N.translate(ComPortTestPage.class,
                "maintenance.connectivity.comporttest.readfail")), readFail1, readFail2);
        statusGrid.addRow(3, builder.createLabel(I18N.translate(ComPortTestPage.class,
                "maintenance.connectivity.comporttest.writeok")), writeOk1, writeOk2);
        statusGrid.addRow(4, builder.createLabel(I18N.translate(ComPortTestPage.class,
                "maintenance.connectivity.comporttest.averagespeed")), speed1, speed2);

        // Must come after the ComPortTest is created, because the actions bind to its running
        // property.
        initActions();

        return builder.addNodes(
                builder.createLabel(I18N.translate(ComPortTestPage.class,
                        "maintenance.connectivity.comporttest.hint"))).setCssStyleClassForComponents(null)
                .addSeparator()
                .addNodes(statusGrid)
                .build();
    }

    @Override
    public void onDisplay() {
        // The test's baud rate follows the selected action value, but the test reads it only at
        // start.
        comPortTest.baudRateProperty().bind(baudRateAction.valueProperty());

        // Fresh converters are created on each display; ByteCountConverter shows a count such as
        // 12 as "12 bytes".
        FTBindings.bind(readOk1.textProperty(), comPortTest.readOk1ByteCountProperty(), new ByteCountConverter());
        FTBindings.bind(readOk2.textProperty(), comPortTest.readOk2ByteCountProperty(), new ByteCountConverter());
        FTBindings.bind(readFail1.textProperty(), comPortTest.readFailed1ByteCountProperty(), new ByteCountConverter());
        FTBindings.bind(readFail2.textProperty(), comPortTest.readFailed2ByteCountProperty(), new ByteCountConverter());
        FTBindings.bind(writeOk1.textProperty(), comPortTest.writeOk1ByteCountProperty(), new ByteCountConverter());
        FTBindings.bind(writeOk2.textProperty(), comPortTest.writeOk2ByteCountProperty(), new ByteCountConverter());
        FTBindings.bind(speed1.textProperty(), comPortTest.speed1Property(), new CommunicationSpeedConverter());
        FTBindings.bind(speed2.textProperty(), comPortTest.speed2Property(), new CommunicationSpeedConverter());
    }

    @Override
    public void onHide() {
        // Releases the link to the action that onDisplay made.
        comPortTest.baudRateProperty().unbind();

        // stop throws when no test runs, so it is only called while running; this closes both
        // ports when the page is left.
        if (comPortTest.runningProperty().get()) {
            comPortTest.stop();
        }

        // After unbinding, the labels keep the last text they showed.
        readOk1.textProperty().unbind();
        readOk2.textProperty().unbind();
        readFail1.textProperty().unbind();
        readFail2.textProperty().unbind();
        writeOk1.textProperty().unbind();
        writeOk2.textProperty().unbind();
        speed1.textProperty().unbind();
        speed2.textProperty().unbind();
    }

    @Override
    public int getPosition() {
        return 100;
    }

    private void initActions() {
        ActivityAction startAction = new ActivityAction(
                null,
                I18N.translate(ComPortTestPage.class, "maintenance.connectivity.comporttest.start"),
                null,
                (e) -> {
                    // A failed start, for example when a port cannot be opened, propagates its
                    // exception out of this handler.
                    this.comPortTest.start();
                });
        startAction.setPosition(0);
        // Start is visible only while no test runs and stop only while one runs, so both can share
        // position 0 without showing together.
        startAction.visibleProperty().bind(this.comPortTest.runningProperty().not());
        ActivityAction stopAction = new ActivityAction(
                null,
                I18N.translate(ComPortTestPage.class, "maintenance.connectivity.comporttest.stop"),
                null,
                (e) -> {
                    this.comPortTest.stop();
                });
        stopAction.setPosition(0);
        stopAction.visibleProperty().bind(this.comPortTest.runningProperty());

        // Offers 4800, 115200, 460800 and 921600, starting at 4800; BaudRateConverter labels each,
        // for example "115200 Baud".
        baudRateAction = new ValueCycleActivityAction<>(
                new BaudRateConverter(),
                4800,
                Arrays.asList(4800, 115200, 460800, 921600));
        baudRateAction.setPosition(5);
        // Disabled during a run, because a new rate would only be read at the next start.
        baudRateAction.disabledProperty().bind(this.comPortTest.runningProperty());

        this.getSettingsActions().add(startAction);
        this.getSettingsActions().add(stopAction);
        this.getSettingsActions().add(baudRateAction);
    }
}
