// Host stand-in: a job of the print spooler; the spooler runs it on its thread against the printer.
package ch.schiller.thermalprinter;

import javafx.concurrent.Task;

public abstract class PrintJob extends Task<Void> {

    private ThermalPrinterAPI printer;

    void setPrinter(ThermalPrinterAPI printer) {
        this.printer = printer;
    }

    protected abstract void print(ThermalPrinterAPI thermalPrinter);

    @Override
    protected Void call() {
        print(printer);
        return null;
    }
}
