// Host stand-in: stores burn times in the printer.
package ch.schiller.thermalprinter.jobs;

import ch.schiller.thermalprinter.BurnTimeConfig;
import ch.schiller.thermalprinter.PrintJob;
import ch.schiller.thermalprinter.ThermalPrinterAPI;

public final class SetBurnTimeConfigurationJob extends PrintJob {

    private final BurnTimeConfig config;

    public SetBurnTimeConfigurationJob(BurnTimeConfig config) {
        this.config = config;
    }

    @Override
    protected void print(ThermalPrinterAPI thermalPrinter) {
        thermalPrinter.setBurnTimeConfig(config);
    }
}
