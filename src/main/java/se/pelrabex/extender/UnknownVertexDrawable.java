/*
 * Draws a placeholder for a vertex as a black box with both diagonals inside the given bounds.
 * getShapeCount reports six shapes, and getShape returns one line for each index: the top, bottom,
 * left and right edges, then the two diagonals. Each line uses a 1-wide BasicStroke. The outline
 * is the bounds rectangle itself. Text, fill images, borders and shadows are all reported as
 * absent, and the text direction and alignment queries throw instead of answering.
 */
package se.pelrabex.extender;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;

import se.pelrabex.extensions.drawable.Drawable;
import se.pelrabex.extensions.store.MTLanguage;

/**
 * A drawable representing a vertex we do not have a drawable for but still want
 * to render on place of something.
 */
public class UnknownVertexDrawable implements Drawable {

    /**
     * Holds the raw id given at construction; getId adds a prefix, so an id of "42" yields
     * "vertex_42".
     */
    private String id;

    public UnknownVertexDrawable(String id) {
        this.id = id;
    }

    @Override
    public Paint getPaint(PaintMode paintMode, int index, Rectangle rectangle) {
        // Fill and stroke both get black; any other paint mode gets null.
        switch (paintMode) {
            case FILL:
            case STROKE:
                return Color.BLACK;
            default:
                return null;
        }
    }

    @Override
    public boolean isPaintTransformable(PaintMode paintMode, int index) {
        return false;
    }

    public String getId() {
        return "vertex_" + id;
    }

    @Override
    public BufferedImage getFillImage(int index, MTLanguage language) {
        return null;
    }

    @Override
    public Shape getOutline(Rectangle rectangle) {
        // Returns the same rectangle object that was passed in, not a copy.
        return rectangle;
    }

    @Override
    public Shape getShape(int index, Rectangle bounds) {
        // For example, bounds (10, 20, 30, 40) at index 4 give the line from (10, 20) to (40, 60).
        // An index outside 0 to 5 falls through to null.
        switch (index) {
            case 0:
                return new Line2D.Double(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y);
            case 1:
                return new Line2D.Double(bounds.x, bounds.y + bounds.height, bounds.x + bounds.width, bounds.y + bounds.height);
            case 2:
                return new Line2D.Double(bounds.x, bounds.y, bounds.x, bounds.y + bounds.height);
            case 3:
                return new Line2D.Double(bounds.x + bounds.width, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height);
            case 4:
                return new Line2D.Double(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height);
            case 5:
                return new Line2D.Double(bounds.x, bounds.y + bounds.height, bounds.x + bounds.width, bounds.y);
        }
        return null;
    }

    @Override
    public int getShapeCount(Rectangle bounds) {
        // Always six, whatever the bounds, which matches the cases getShape handles.
        return 6;
    }

    public Stroke getStroke(int index) {
        // Builds a new 1.0-wide stroke on each call, for any index.
        return new BasicStroke(1.0f);
    }

    public String getText(int index, MTLanguage language) {
        return null;
    }

    public Font getTextFont(int index) {
        return null;
    }

    public boolean hasShadow() {
        return false;
    }

    public boolean hasText(int index) {
        return false;
    }

    @Override
    public boolean isBorder(int index) {
        return false;
    }

    public boolean isFillImage(int index) {
        return false;
    }

    public TextDirection getTextDirection(int i) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public TextHorizontalAlign getTextHorizontalAlign(int i) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public TextVerticalAlign getTextVerticalAlign(int i) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
