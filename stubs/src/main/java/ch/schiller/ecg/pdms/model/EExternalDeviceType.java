// Host stand-in: the external devices an exercise test can drive.
package ch.schiller.ecg.pdms.model;

public enum EExternalDeviceType {
    Ergometer
}
