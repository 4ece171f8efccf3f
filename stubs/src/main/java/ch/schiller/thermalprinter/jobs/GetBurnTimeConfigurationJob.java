// Host stand-in: reads the printer's burn times.
package ch.schiller.thermalprinter.jobs;

import ch.schiller.thermalprinter.BurnTimeConfig;
import ch.schiller.thermalprinter.PrintJob;
import ch.schiller.thermalprinter.ThermalPrinterAPI;

public final class GetBurnTimeConfigurationJob extends PrintJob {

    private volatile BurnTimeConfig burnTimeConfig;

    public BurnTimeConfig getBurnTimeConfig() {
        return burnTimeConfig;
    }

    @Override
    protected void print(ThermalPrinterAPI thermalPrinter) {
        burnTimeConfig = thermalPrinter.getBurnTimeConfig();
    }
}
