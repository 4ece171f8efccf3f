// Host stand-in: the drawing surface of a report page, in points (1/72 inch) with the origin at
// the bottom left, x along the page and y upwards; text calls follow the PDF content stream.
package ch.schiller.reporting;

import ch.schiller.reporting.helper.EReportAlign;

import java.awt.Color;
import java.io.Closeable;
import java.io.IOException;

public interface IGraphicsContext extends Closeable {

    enum EFontType {
        NORMAL,
        BOLD
    }

    void beginText() throws IOException;

    void endText() throws IOException;

    void setNonstrokingColor(Color color) throws IOException;

    void setLeading(float leading) throws IOException;

    void setFont(EFontType fontType, float size) throws IOException;

    /** Starts a text line at x, y. */
    void setTextMatrix(float x, float y) throws IOException;

    /** Shows the text at the text position and moves the position behind it. */
    void showText(String text) throws IOException;

    void showText(String text, EReportAlign align) throws IOException;

    /** Moves to the start of the next text line, leading points below. */
    void newLine() throws IOException;

    void setLineWidth(float width) throws IOException;

    void moveTo(float x, float y) throws IOException;

    void lineTo(float x, float y) throws IOException;

    /** Draws the lines since the last stroke. */
    void stroke() throws IOException;
}
