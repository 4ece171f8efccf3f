// Host stand-in: an event carrying a text.
package ch.schiller.ecg.data.event;

public class StringEvent extends Event {

    private final String text;

    public StringEvent(EEventType type, int timestamp, String text) {
        super(type, timestamp);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
