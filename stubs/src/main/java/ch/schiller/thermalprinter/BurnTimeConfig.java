// Host stand-in: the printer's burn times, one per paper speed.
package ch.schiller.thermalprinter;

public final class BurnTimeConfig {

    private final int burnTime5mm;
    private final int burnTime10mm;
    private final int burnTime12_5mm;
    private final int burnTime25mm;
    private final int burnTime50mm;

    public BurnTimeConfig(int burnTime5mm, int burnTime10mm, int burnTime12_5mm, int burnTime25mm, int burnTime50mm) {
        this.burnTime5mm = burnTime5mm;
        this.burnTime10mm = burnTime10mm;
        this.burnTime12_5mm = burnTime12_5mm;
        this.burnTime25mm = burnTime25mm;
        this.burnTime50mm = burnTime50mm;
    }

    public int getBurnTime5mm() {
        return burnTime5mm;
    }

    public int getBurnTime10mm() {
        return burnTime10mm;
    }

    public int getBurnTime12_5mm() {
        return burnTime12_5mm;
    }

    public int getBurnTime25mm() {
        return burnTime25mm;
    }

    public int getBurnTime50mm() {
        return burnTime50mm;
    }
}
