// Host stand-in: the device's thermal printer with its spooler (the printer writes PNG files).
package ch.schiller.services.datamanager;

import ch.schiller.thermalprinter.PrintJob;
import ch.schiller.thermalprinter.PrintSpooler;
import ch.schiller.thermalprinter.ThermalPrinterAPI;

public final class PrinterDevice {

    private static final PrintSpooler SPOOLER = new PrintSpooler(new ThermalPrinterAPI());

    private PrinterDevice() {
    }

    public static PrintSpooler getSpooler() {
        return SPOOLER;
    }

    public static void addPrintJob(PrintJob job) {
        SPOOLER.queuePrintJob(job);
    }
}
