// Host stand-in: a bitmap the thermal printer prints; width across the paper, height along it.
package ch.schiller.thermalprinter.bitmap;

import java.awt.image.BufferedImage;

public final class PrinterBitmap {

    private final BufferedImage image;

    private PrinterBitmap(BufferedImage image) {
        this.image = image;
    }

    public static PrinterBitmap wrap(BufferedImage image) {
        return new PrinterBitmap(image);
    }

    public BufferedImage toBufferedImage() {
        return image;
    }

    public int getHeight() {
        return image.getHeight();
    }
}
