// Host stand-in: line widths of curves on the thermal printer.
package ch.schiller.thermalprinter;

public enum ELineWidth {
    NORMAL(0.25);

    private final double widthInMm;

    ELineWidth(double widthInMm) {
        this.widthInMm = widthInMm;
    }

    /** Width in dots: across the paper the resolution is fixed, along it it follows the speed. */
    public int getLineWidth(PrintGeometry geometry, EPaperSpeed paperSpeed) {
        double dotsPerMm = Math.max(geometry.getDotsPerMm(), geometry.getPrintFrequency() / paperSpeed.getSpeedInMmPerSecond());
        return Math.max(1, (int) Math.round(widthInMm * dotsPerMm));
    }
}
