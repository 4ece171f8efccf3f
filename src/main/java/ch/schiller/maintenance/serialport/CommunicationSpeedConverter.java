/*
 * Formats a speed as its integer part followed by " bps", or "--" when it is null; for example,
 * 1953.7 becomes "1953 bps".
 */
package ch.schiller.maintenance.serialport;

import javafx.util.StringConverter;

/**
 * Konvertiert die Kommunikationsgeschwindigkeit.
 * 
 */
public final class CommunicationSpeedConverter extends StringConverter<Number> {

    /*
     * (non-Javadoc)
     * 
     * @see javafx.util.StringConverter#toString(java.lang.Object)
     */
    @Override
    public String toString(final Number value) {
        return (value != null ? String.valueOf(value.intValue()) : "--") + " bps";
    }

    /*
     * (non-Javadoc)
     * 
     * @see javafx.util.StringConverter#fromString(java.lang.String)
     */
    @Override
    public Number fromString(final String valueAsString) {
        // Conversion is one-way: parsing text back is not supported and always throws.
        throw new UnsupportedOperationException();
    }

}
