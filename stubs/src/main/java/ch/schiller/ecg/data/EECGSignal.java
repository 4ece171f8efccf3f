// Host stand-in: the ECG library's lead signals.
package ch.schiller.ecg.data;

public enum EECGSignal implements ISignal {
    ECG_I("I"),
    ECG_II("II"),
    ECG_III("III"),
    ECG_aVR("aVR"),
    ECG_aVL("aVL"),
    ECG_aVF("aVF"),
    ECG_V1("V1"),
    ECG_V2("V2"),
    ECG_V3("V3"),
    ECG_V4("V4"),
    ECG_V5("V5"),
    ECG_V6("V6");

    private final String displayName;

    EECGSignal(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }
}
