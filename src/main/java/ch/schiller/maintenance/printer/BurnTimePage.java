package ch.schiller.maintenance.printer;

import ch.schiller.commons.I18N;
import ch.schiller.services.datamanager.PrinterDevice;
import ch.schiller.settings.SettingPaneBuilder;
import ch.schiller.thermalprinter.ELineWidth;
import ch.schiller.thermalprinter.EPaperSpeed;
import ch.schiller.ui.workflow.ActivityAction;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.util.converter.IntegerStringConverter;

/**
 * Burn-time page: one integer field per paper speed, and an action that prints a test page at
 * every paper speed.
 */
public final class BurnTimePage extends AbstractBurnTimePage
{
    @Override
    protected SettingPaneBuilder createPaneBuilder()
    {
        // The page's lock controls whether the rows can be edited.
        return new SettingPaneBuilder(lockedProperty());
    }

    @Override
    protected void addBurnTimeRow(final SettingPaneBuilder builder, final String caption,
            final ObjectProperty<Integer> burnTimeProperty)
    {
        // The formatter's value follows the field on commit (enter or focus loss) and shows every
        // value the printer sends. Parsing throws on an emptied field as on "abc", so the field
        // falls back to the last value and never hands null on.
        final TextFormatter<Integer> formatter = new TextFormatter<>(new IntegerStringConverter()
        {
            @Override
            public Integer fromString(final String text)
            {
                // Spaces around the digits are accepted; anything else throws and the last value
                // is restored.
                return Integer.valueOf(text.trim());
            }
        }, burnTimeProperty.get());
        formatter.valueProperty().bindBidirectional(burnTimeProperty);
        final TextField field = new TextField();
        field.setTextFormatter(formatter);
        builder.addLabeledRow(caption, field);
    }

    @Override
    protected void addActions()
    {
        // Keeps the base page's actions; this page adds only the test page print.
        super.addActions();
        final ActivityAction printTestPagesAction = new ActivityAction("PrintBurnTimeTestPages",
                I18N.translate(BurnTimePage.class, "maintenance.printer.burnTimePage.PrintTestPages.Text"),
                null, (e) -> this.printTestPages());
        printTestPagesAction.setPosition(6);
        this.getSettingsActions().add(printTestPagesAction);
    }

    private void printTestPages()
    {
        // One page per paper speed; the spooler prints them in this order.
        for (final EPaperSpeed paperSpeed : EPaperSpeed.values())
        {
            // Every test page uses the normal line width; only the paper speed changes.
            PrinterDevice.addPrintJob(new BurnTimeTestPageJob(paperSpeed, ELineWidth.NORMAL));
        }
    }
}
