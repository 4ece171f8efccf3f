// Host stand-in: the priorities of alarm events.
package ch.schiller.ecg.pdms.model.event;

public enum EAlarmEventPriority {
    Medium,
    High
}
