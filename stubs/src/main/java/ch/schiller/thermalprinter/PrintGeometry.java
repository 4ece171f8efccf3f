// Host stand-in: the fixed geometry of the thermal printer stand-in. Lengths along the paper
// (page widths) are millimetres, the comb runs across the paper.
package ch.schiller.thermalprinter;

public final class PrintGeometry {

    private final int combWidth;
    private final double dotsPerMm;
    private final double printFrequency;
    private final int firstPageWidth;
    private final int pageWidth;

    public PrintGeometry(int combWidth, double dotsPerMm, double printFrequency, int firstPageWidth, int pageWidth) {
        this.combWidth = combWidth;
        this.dotsPerMm = dotsPerMm;
        this.printFrequency = printFrequency;
        this.firstPageWidth = firstPageWidth;
        this.pageWidth = pageWidth;
    }

    /** Dots across the paper. */
    public int getCombWidth() {
        return combWidth;
    }

    /** Dots per millimetre across the paper. */
    public double getDotsPerMm() {
        return dotsPerMm;
    }

    /** Printed lines per second; along the paper a line is speed / frequency millimetres. */
    public double getPrintFrequency() {
        return printFrequency;
    }

    /** Length of the first page in millimetres. */
    public int getFirstPageWidth() {
        return firstPageWidth;
    }

    /** Length of the following pages in millimetres. */
    public int getPageWidth() {
        return pageWidth;
    }
}
