// Host stand-in: the types of recording events.
package ch.schiller.ecg.data.event;

public enum EEventType {
    START_RECORD,
    END_RECORD,
    MANUAL,
    MANUAL_NIBP,
    DEVICE_NIBP,
    VITAL_ALARM_LOW_TRIP_ON,
    VITAL_ALARM_HIGH_TRIP_ON,
    TECHNICAL_ALARM,
    ARRHYTHMIA,
    SYMPTOM,
    BORG,
    ABORT_CRITERIA,
    LACTATE,
    EXTERNAL_DEVICE_TYPE,
    EXERCISE_RECORD_CONFIG,
    EXERCISE_REFERENCE,
    START_SUBRECORD,
    END_SUBRECORD
}
