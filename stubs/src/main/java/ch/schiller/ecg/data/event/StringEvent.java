// Host stand-in: an event carrying a text (the text is not kept, nothing here reads it).
package ch.schiller.ecg.data.event;

public class StringEvent extends Event {

    public StringEvent(EEventType type, int timestamp, String text) {
        super(type, timestamp);
    }
}
