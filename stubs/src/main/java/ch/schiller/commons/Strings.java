// Host stand-in: the host's string helpers.
package ch.schiller.commons;

import java.util.Collection;
import java.util.stream.Collectors;

public final class Strings {

    private Strings() {
    }

    public static String join(Collection<?> parts, String separator) {
        return parts.stream().map(String::valueOf).collect(Collectors.joining(separator));
    }
}
