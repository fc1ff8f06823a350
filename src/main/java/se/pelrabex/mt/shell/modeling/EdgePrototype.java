package se.pelrabex.mt.shell.modeling;

import java.awt.Point;
import java.awt.Shape;
import java.util.List;

import se.pelrabex.extensions.store.MTCompleteVertex;

/**
 * A relation being drawn: its start symbol, its points so far and the symbol it will end at.
 */
public interface EdgePrototype
{
	/**
	 * The symbol the relation starts at, null until the first point is fixed.
	 */
	MTCompleteVertex getFromVertex();

	/**
	 * The symbol the relation ends at, null while it is still open.
	 */
	MTCompleteVertex getToVertex();

	/** The points so far (modifiable), null before the first point. */
	List<Point> getPoints();

	/** The points of a relation from the start symbol to the given symbol. */
	List<Point> getPoints(MTCompleteVertex to);

	/** The path to paint, null when there is nothing to paint. */
	Shape getShape();
}
