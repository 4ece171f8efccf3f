/*
 * Shows and edits the printer's five burn-time values as a settings page. Subclasses supply the
 * pane builder and the control for each row, and each row receives one of five shared integer
 * properties. Displaying the page queues a read job on the printer spooler, and its result
 * overwrites the properties. The default action builds a configuration from the current property
 * values and queues a write job, and the outcome of each job is reported in a dialog.
 */
package ch.schiller.maintenance.printer;

import ch.schiller.commons.I18N;
import ch.schiller.services.datamanager.PrinterDevice;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;
import ch.schiller.thermalprinter.BurnTimeConfig;
import ch.schiller.thermalprinter.jobs.GetBurnTimeConfigurationJob;
import ch.schiller.thermalprinter.jobs.SetBurnTimeConfigurationJob;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.workflow.ActivityAction;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;

public abstract class AbstractBurnTimePage extends AbstractSettingsPage
{
    /**
     * Each property starts at 1 and keeps that value until a read job succeeds, so if the read
     * fails, a send uses whatever the properties hold at that moment.
     */
    private final ObjectProperty<Integer> burnTime5mm = new SimpleObjectProperty<>(1);
    private final ObjectProperty<Integer> burnTime10mm = new SimpleObjectProperty<Integer>(1);
    private final ObjectProperty<Integer> burnTime12_5mm = new SimpleObjectProperty<Integer>(1);
    private final ObjectProperty<Integer> burnTime25mm = new SimpleObjectProperty<Integer>(1);
    private final ObjectProperty<Integer> burnTime50mm = new SimpleObjectProperty<Integer>(1);

    public AbstractBurnTimePage()
    {

        super(I18N.translate(AbstractBurnTimePage.class, "maintenance.printer.burnTimePage.Title"),
                null);
    }

    /**
     * Called on every node build before any row is added, and the returned builder produces the
     * page node.
     */
    protected abstract SettingPaneBuilder createPaneBuilder();

    /**
     * The property is the only link between a row's control and the sent configuration, because
     * sendBurnTimeConfig reads the five properties directly.
     */
    protected abstract void addBurnTimeRow(SettingPaneBuilder builder, String caption,
            ObjectProperty<Integer> burnTimeProperty);

    @Override
    protected final Node createSettingsPageNode()
    {
        final SettingPaneBuilder builder = createPaneBuilder();

        this.addBurnTimeRow(builder, I18N.translate(AbstractBurnTimePage.class,
                "maintenance.printer.burnTimePage.BurnTime5mm.Caption"), this.burnTime5mm);

        this.addBurnTimeRow(builder, I18N.translate(AbstractBurnTimePage.class,
                "maintenance.printer.burnTimePage.BurnTime10mm.Caption"), this.burnTime10mm);

        this.addBurnTimeRow(builder, I18N.translate(AbstractBurnTimePage.class,
                "maintenance.printer.burnTimePage.BurnTime12_5mm.Caption"), this.burnTime12_5mm);

        this.addBurnTimeRow(builder, I18N.translate(AbstractBurnTimePage.class,
                "maintenance.printer.burnTimePage.BurnTime25mm.Caption"), this.burnTime25mm);

        this.addBurnTimeRow(builder, I18N.translate(AbstractBurnTimePage.class,
                "maintenance.printer.burnTimePage.BurnTime50mm.Caption"), this.burnTime50mm);

        this.addActions();

        return builder.build();
    }

    /**
     * Registers the send action at position 5 as the default action; an override that does not
     * call super leaves the page without it.
     */
    protected void addActions()
    {
        final ActivityAction setBurnTimeAction = new ActivityAction("SetBurnTime",
                I18N.translate(AbstractBurnTimePage.class, "maintenance.printer.burnTimePage.SetBurnTime.Text"),
                null, (e) -> this.sendBurnTimeConfig());
        setBurnTimeAction.setPosition(5);
        setBurnTimeAction.setDefaultAction(true);
        this.getSettingsActions().add(setBurnTimeAction);
    }

    @Override
    public int getPosition()
    {
        return 500;
    }

    @Override
    public void onDisplay()
    {
        // super.onDisplay runs first, then each display queues a fresh read job, so coming back to
        // the page reloads the values from the printer.
        super.onDisplay();

        final GetBurnTimeConfigurationJob getBurnTimeJob = new GetBurnTimeConfigurationJob();
        getBurnTimeJob
        .setOnSucceeded((e) -> this.burnTimeReceived(getBurnTimeJob.getBurnTimeConfig()));
        getBurnTimeJob.setOnFailed((e) -> this.showGetBurnTimeJobFailedDialog(getBurnTimeJob.getException()));

        // The job is only queued here, and the properties change later, when the success handler
        // runs.
        PrinterDevice.getSpooler().queuePrintJob(getBurnTimeJob);
    }

    /**
     * Overwrites all five properties, replacing any value entered before the reply arrived.
     */
    private void burnTimeReceived(BurnTimeConfig burnTimeConfig)
    {
        this.burnTime5mm.set(burnTimeConfig.getBurnTime5mm());
        this.burnTime10mm.set(burnTimeConfig.getBurnTime10mm());
        this.burnTime12_5mm.set(burnTimeConfig.getBurnTime12_5mm());
        this.burnTime25mm.set(burnTimeConfig.getBurnTime25mm());
        this.burnTime50mm.set(burnTimeConfig.getBurnTime50mm());
    }

    private void showGetBurnTimeJobFailedDialog(Throwable exception)
    {
        Dialogs.showError(I18N.translate(AbstractBurnTimePage.class, "maintenance.printer.burnTimePage.GetBurnTimeFailed.Title"),
                I18N.translate(AbstractBurnTimePage.class, "maintenance.printer.burnTimePage.GetBurnTimeFailed.Text",
                        exception.getMessage()), "GetBurnTimeFailedDlg");
    }

    private void sendBurnTimeConfig()
    {
        // Snapshots the five property values when the action fires, so edits made afterwards are
        // not part of this job.
        final BurnTimeConfig config = new BurnTimeConfig(this.burnTime5mm.get(), this.burnTime10mm.get(),
                this.burnTime12_5mm.get(), this.burnTime25mm.get(), this.burnTime50mm.get());

        final SetBurnTimeConfigurationJob setBurnTimeJob = new SetBurnTimeConfigurationJob(config);
        // Each outcome ends in one dialog, and nothing is reread after a write, so the properties
        // keep the values that were sent.
        setBurnTimeJob.setOnSucceeded((e) -> this.showBurnTimeChangedDialog());
        setBurnTimeJob.setOnFailed((e) -> this.showSetBurnTimeJobFailedDialog(setBurnTimeJob.getException()));

        PrinterDevice.getSpooler().queuePrintJob(setBurnTimeJob);
    }

    private void showBurnTimeChangedDialog()
    {
        Dialogs.showInfo(I18N.translate(AbstractBurnTimePage.class, "maintenance.printer.burnTimePage.SetBurnTimeSuccess.Title"),
                I18N.translate(AbstractBurnTimePage.class, "maintenance.printer.burnTimePage.SetBurnTimeSuccess.Text"), "SetBurnTimeSuccessDlg");

    }

    private void showSetBurnTimeJobFailedDialog(Throwable exception)
    {
        Dialogs.showError(I18N.translate(AbstractBurnTimePage.class, "maintenance.printer.burnTimePage.SetBurnTimeFailed.Title"),
                I18N.translate(AbstractBurnTimePage.class, "maintenance.printer.burnTimePage.SetBurnTimeFailed.Text",
                        exception.getMessage()), "SetBurnTimeFailedDlg");

    }
}
