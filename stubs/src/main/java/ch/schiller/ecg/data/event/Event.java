// Host stand-in: a recording event at a time (ms from the recording start).
package ch.schiller.ecg.data.event;

public class Event implements Cloneable {

    private int timestamp;

    public Event(EEventType type, int timestamp) {
        this.timestamp = timestamp;
    }

    /** A copy of this event, later by the given milliseconds. */
    public Event shiftBy(int milliseconds) {
        try {
            Event copy = (Event) clone();
            copy.timestamp = timestamp + milliseconds;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
