// Host stand-in: draws report pages into a printer bitmap with Graphics2D. Report x runs along the
// paper (bitmap rows, resolution from print frequency and paper speed), report y across it.
package ch.schiller.thermalprinter.bitmap;

import ch.schiller.reporting.IGraphicsContext;
import ch.schiller.reporting.helper.EReportAlign;
import ch.schiller.thermalprinter.EPaperSpeed;
import ch.schiller.thermalprinter.PrintGeometry;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;

public final class PrinterGraphicsContext implements IGraphicsContext {

    private static final double MM_PER_POINT = 25.4 / 72.0;

    private final Graphics2D graphics;
    private final Path2D.Float path = new Path2D.Float();
    private Color textColor = Color.BLACK;
    private float leading;
    private float lineStartX;
    private float textX;
    private float textY;

    /** offsetX / offsetY: where the page origin lies in the bitmap, in points. */
    public PrinterGraphicsContext(BufferedImage bitmap, PrintGeometry geometry, EPaperSpeed paperSpeed, float offsetX,
            float offsetY) {
        this.graphics = bitmap.createGraphics();
        double rowsPerPoint = MM_PER_POINT * geometry.getPrintFrequency() / paperSpeed.getSpeedInMmPerSecond();
        double columnsPerPoint = MM_PER_POINT * geometry.getDotsPerMm();
        // user space: u = x, v = -y (Java 2D's y points down); column = -v, row = u
        graphics.transform(new AffineTransform(0, rowsPerPoint, -columnsPerPoint, 0, 0, 0));
        graphics.translate(offsetX, -offsetY);
        graphics.setColor(Color.BLACK);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
    }

    @Override
    public void beginText() {
        textX = 0;
        textY = 0;
        lineStartX = 0;
    }

    @Override
    public void endText() {
        // nothing buffered
    }

    @Override
    public void setNonstrokingColor(Color color) {
        textColor = color;
    }

    @Override
    public void setLeading(float leading) {
        this.leading = leading;
    }

    @Override
    public void setFont(EFontType fontType, float size) {
        graphics.setFont(new Font(Font.SANS_SERIF, fontType == EFontType.BOLD ? Font.BOLD : Font.PLAIN, 1).deriveFont(size));
    }

    @Override
    public void setTextMatrix(float x, float y) {
        lineStartX = x;
        textX = x;
        textY = y;
    }

    @Override
    public void showText(String text) {
        graphics.setColor(textColor);
        graphics.drawString(text, textX, -textY);
        textX += (float) graphics.getFontMetrics().getStringBounds(text, graphics).getWidth();
        graphics.setColor(Color.BLACK);
    }

    @Override
    public void showText(String text, EReportAlign align) {
        showText(text);
    }

    @Override
    public void newLine() {
        textX = lineStartX;
        textY -= leading;
    }

    @Override
    public void setLineWidth(float width) {
        graphics.setStroke(new BasicStroke(width));
    }

    @Override
    public void moveTo(float x, float y) {
        path.moveTo(x, -y);
    }

    @Override
    public void lineTo(float x, float y) {
        path.lineTo(x, -y);
    }

    @Override
    public void stroke() {
        graphics.draw(path);
        path.reset();
    }

    @Override
    public void close() {
        graphics.dispose();
    }
}
