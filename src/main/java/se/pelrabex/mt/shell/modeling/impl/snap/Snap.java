package se.pelrabex.mt.shell.modeling.impl.snap;

import java.awt.Rectangle;
import java.util.Optional;

import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteVertex;

/**
 * The snap state of one model: the bounds being placed or moved and the anchors of the other symbols.
 */
public class Snap
{
	private final SnapManager manager;
	private final MTCompleteModel model;
	private SnapSupport support;

	Snap(SnapManager manager, MTCompleteModel model)
	{
		this.manager = manager;
		this.model = model;
	}

	/** Starts snapping the given bounds; {@link SnapSupport#snap()} changes them in place. */
	public void reset(Rectangle moving)
	{
		// Each reset starts a fresh anchor list and makes this snap the manager's active one.
		support = new SnapSupport(moving, manager.isGapSnap(model));
		manager.active = this;
	}

	/** Adds the anchors of a symbol; a symbol that is itself moving gives none. */
	public void inspectVertex(MTCompleteVertex vertex, boolean moving)
	{
		// Before the first reset there is no support, so anchors are ignored.
		if (support != null && !moving)
		{
			support.addAnchors(vertex);
		}
	}

	public void clear()
	{
		support = null;
	}

	public Optional<SnapSupport> getSnapSupport()
	{
		return Optional.ofNullable(support);
	}
}
