package se.pelrabex.extensions.store;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.List;

import se.pelrabex.extensions.router.EdgeRouter;
import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.extensions.type.SymbolVariant;

/**
 * A fully loaded model: its vertices, edges, layers, people and edit state.
 */
public interface MTCompleteModel extends MTModel
{
	ModelType getType();

	Rectangle getBounds();

	Collection<MTCompleteVertex> getVertices();

	Collection<MTCompleteEdge> getEdges();

	List<MTLayer> getLayers();

	MTEditState getEditState();

	boolean canUserRead(MTUser user);

	/**
	 * Wildcard collections are read as MTUserHeader; callers cannot add to them.
	 */
	Collection<? extends MTUserHeader> getApprovers();

	Collection<? extends MTUserHeader> getReviewers();

	Collection<? extends MTUserHeader> getMaintainers();

	Collection<MTSubscriber> getSubscribers();

	/**
	 * Throws MTAccessException when the store refuses the change.
	 */
	MTCompleteVertex addVertex(MTSymbol symbol, SymbolVariant variant, Rectangle bounds) throws MTAccessException;

	/**
	 * routerOrNull may be null. controlPoints holds at least the two end points, as an EdgeRouter
	 * returns them.
	 */
	MTCompleteEdge addEdge(EdgeType type, EdgeRouter routerOrNull, MTCompleteVertex from, MTCompleteVertex to, List<Point> controlPoints) throws MTAccessException;

	/**
	 * To undo, restore vertices before the edges joining them; restoreEdge needs both ends
	 * present.
	 */
	void removeVertex(MTCompleteVertex vertex) throws MTAccessException;

	void removeEdge(MTCompleteEdge edge) throws MTAccessException;

	/**
	 * Puts a vertex removed from this model back, with its id and state.
	 */
	void restoreVertex(MTCompleteVertex vertex) throws MTAccessException;

	/**
	 * Puts an edge removed from this model back, with its id and state; its vertices must be in the model.
	 */
	void restoreEdge(MTCompleteEdge edge) throws MTAccessException;

	/**
	 * Writes the model; throws MTAccessException when the store refuses.
	 */
	void save() throws MTAccessException;
}
