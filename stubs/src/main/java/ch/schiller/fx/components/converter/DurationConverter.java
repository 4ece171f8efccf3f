// Host stand-in: shows a duration as h:mm:ss.
package ch.schiller.fx.components.converter;

import java.time.Duration;

import javafx.util.StringConverter;

public class DurationConverter extends StringConverter<Duration> {

    @Override
    public String toString(Duration duration) {
        if (duration == null) {
            return "-";
        }
        long seconds = duration.getSeconds();
        return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    @Override
    public Duration fromString(String text) {
        if (text == null || !text.matches("\\d+:\\d{2}:\\d{2}")) {
            return null;
        }
        String[] parts = text.split(":");
        return Duration.ofHours(Long.parseLong(parts[0])).plusMinutes(Long.parseLong(parts[1]))
                .plusSeconds(Long.parseLong(parts[2]));
    }
}
