package se.pelrabex.extensions.type.rule;

import java.util.List;

import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.SymbolType;

/**
 * Method (notation) specific support: which relations a symbol preferably gets towards a side.
 */
public interface MethodSupport
{
	/**
	 * The preferred relations leaving the given side of a symbol of the source type.
	 */
	List<? extends Output> getPreferredOutputs(SymbolType source, Direction direction);

	/**
	 * The side of a symbol a relation leaves from.
	 */
	enum Direction
	{
		LEFT, RIGHT, TOP, BOTTOM
	}

	/**
	 * A preferred relation: its edge type, the symbol type at its other end and whether it runs towards the source.
	 */
	interface Output
	{
		SymbolType getTargetSymbolType();

		EdgeType getEdgeType();

		/**
		 * True when the relation runs from the target back into the source.
		 */
		boolean isReverse();
	}
}
