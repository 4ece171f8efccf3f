// Host stand-in: calibrates the thermal printer.
package ch.schiller.thermalprinter.jobs;

import ch.schiller.thermalprinter.PrintJob;
import ch.schiller.thermalprinter.ThermalPrinterAPI;

public final class PrinterCalibrationJob extends PrintJob {

    @Override
    protected void print(ThermalPrinterAPI thermalPrinter) {
        thermalPrinter.calibrate();
    }
}
