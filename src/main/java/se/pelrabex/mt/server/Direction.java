package se.pelrabex.mt.server;

/**
 * A compass side: north, east, south or west.
 */
public enum Direction
{
	/**
	 * Declared clockwise from north, so ordinal() runs 0 to 3 in that order.
	 */
	N, E, S, W
}
