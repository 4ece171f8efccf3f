// Host stand-in: the user's report settings; the stand-in keeps the curve amplitude.
package ch.schiller.reporting;

public final class ReportConfig {

    private final double mmPerMillivolt;

    public ReportConfig(double mmPerMillivolt) {
        this.mmPerMillivolt = mmPerMillivolt;
    }

    public double getMmPerMillivolt() {
        return mmPerMillivolt;
    }
}
