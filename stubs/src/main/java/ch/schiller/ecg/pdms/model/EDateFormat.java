// Host stand-in: the date formats the user can choose (DateTimeFormatter patterns).
package ch.schiller.ecg.pdms.model;

public enum EDateFormat {
    Format1("dd.MM.yyyy");

    private final String representationLayout;

    EDateFormat(String representationLayout) {
        this.representationLayout = representationLayout;
    }

    public String getRepresentationLayout() {
        return representationLayout;
    }
}
