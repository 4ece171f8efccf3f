// Host stand-in: the events of a recording, in the order they were added.
package ch.schiller.ecg.data.event;

import java.util.ArrayList;
import java.util.List;

public final class MutableEventList {

    private final List<Event> events = new ArrayList<>();

    public void add(Event event) {
        events.add(event);
    }

    public int size() {
        return events.size();
    }
}
