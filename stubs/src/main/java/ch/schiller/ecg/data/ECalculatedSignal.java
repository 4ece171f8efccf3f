// Host stand-in: the ECG library's global interval measurements (milliseconds).
package ch.schiller.ecg.data;

public enum ECalculatedSignal implements ISignal {
    P_DUR("P"),
    PQ("PQ"),
    QRS("QRS"),
    QT("QT"),
    QTC("QTc");

    private final String displayName;

    ECalculatedSignal(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }
}
