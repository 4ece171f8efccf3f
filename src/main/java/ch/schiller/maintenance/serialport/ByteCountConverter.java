package ch.schiller.maintenance.serialport;

import javafx.util.StringConverter;

/**
 * Konvertiert die Anzahl einkommender/ausgehender Bytes in einen für den Menschen lesbaren String.
 * 
 */
public final class ByteCountConverter extends StringConverter<Number> {

    /*
     * (non-Javadoc)
     * 
     * @see javafx.util.StringConverter#toString(java.lang.Object)
     */
    @Override
    public String toString(final Number value) {
        // A null count shows as "--" rather than throwing; intValue truncates, so a fractional
        // Number prints without decimals.
        return (value != null ? String.valueOf(value.intValue()) : "--") + " bytes";
    }

    /*
     * (non-Javadoc)
     * 
     * @see javafx.util.StringConverter#fromString(java.lang.String)
     */
    @Override
    public Number fromString(final String valueAsString) {
        // Display-only converter; the labels it feeds are bound one way, so parsing back is never
        // needed.
        throw new UnsupportedOperationException();
    }

}
