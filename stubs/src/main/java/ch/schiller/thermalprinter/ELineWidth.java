// Host stand-in: line widths of curves on the thermal printer.
package ch.schiller.thermalprinter;

public enum ELineWidth {
    NORMAL(0.25);

    private final double widthInMm;

    ELineWidth(double widthInMm) {
        this.widthInMm = widthInMm;
    }

    /** Width in dots at the coarser resolution: fixed across the paper, following the speed along it. */
    public int getLineWidth(PrintGeometry geometry, EPaperSpeed paperSpeed) {
        double dotsPerMm = Math.min(geometry.getDotsPerMm(), geometry.getPrintFrequency() / paperSpeed.getSpeedInMmPerSecond());
        return Math.max(1, (int) Math.round(widthInMm * dotsPerMm));
    }
}
