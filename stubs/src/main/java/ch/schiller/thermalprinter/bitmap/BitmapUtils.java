// Host stand-in: bitmaps for the thermal printer (one bit a dot: white paper, black dots).
package ch.schiller.thermalprinter.bitmap;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** A blank bitmap: width across the paper (the comb), height along it. */
    public static BufferedImage createBitmap(int width, int height) {
        BufferedImage bitmap = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D graphics = bitmap.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        return bitmap;
    }
}
