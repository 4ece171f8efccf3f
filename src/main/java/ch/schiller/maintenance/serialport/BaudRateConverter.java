/*
 * Formats an integer baud rate for display by appending " Baud", so 4800 becomes "4800 Baud".
 */
package ch.schiller.maintenance.serialport;

import javafx.util.converter.IntegerStringConverter;

/**
 * Converter für die Baudrate.
 * 
 */
public final class BaudRateConverter extends IntegerStringConverter {
    @Override
    public String toString(final Integer value) {
        return super.toString(value) + " Baud";
    }
}
