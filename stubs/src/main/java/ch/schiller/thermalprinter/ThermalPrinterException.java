// Host stand-in: error of the thermal printer driver.
package ch.schiller.thermalprinter;

public class ThermalPrinterException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ThermalPrinterException(String message) {
        super(message);
    }

    public ThermalPrinterException(String message, Throwable cause) {
        super(message, cause);
    }
}
