// Host stand-in: the time formats the user can choose (DateTimeFormatter patterns).
package ch.schiller.ecg.pdms.model;

public enum ETimeFormat {
    Format1("HH:mm:ss");

    private final String layoutWithSeconds;

    ETimeFormat(String layoutWithSeconds) {
        this.layoutWithSeconds = layoutWithSeconds;
    }

    public String getLayoutWithSeconds() {
        return layoutWithSeconds;
    }
}
