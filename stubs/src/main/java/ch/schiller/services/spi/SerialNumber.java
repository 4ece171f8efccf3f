// Host stand-in: a device serial number of the form dddd.dddddd; the first four digits are its
// group.
package ch.schiller.services.spi;

import java.util.regex.Pattern;

public final class SerialNumber {

    private static final Pattern PATTERN = Pattern.compile("\\d{4}\\.\\d{6}");

    private final String value;

    public SerialNumber(String value) {
        if (value == null || !PATTERN.matcher(value).matches()) {
            throw new IllegalArgumentException("Invalid serial number: " + value);
        }
        this.value = value;
    }

    public String getAsString() {
        return value;
    }

    public int getNumberGroup() {
        return Integer.parseInt(value.substring(0, 4));
    }
}
