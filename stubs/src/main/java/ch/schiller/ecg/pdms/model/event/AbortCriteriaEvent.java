// Host stand-in: the criteria that ended an exercise test.
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.StringEvent;

public class AbortCriteriaEvent extends StringEvent {

    public AbortCriteriaEvent(int timestamp, short criteriaCount, short[] criteriaIds, String text) {
        super(EEventType.ABORT_CRITERIA, timestamp, text);
    }
}
