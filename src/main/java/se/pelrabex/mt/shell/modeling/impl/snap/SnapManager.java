package se.pelrabex.mt.shell.modeling.impl.snap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Map;
import java.util.WeakHashMap;

import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.type.rule.ModelingLookAndFeel;

/**
 * Hands out the snap state of each open model; the look and feels decide where symbols snap into gaps.
 */
public class SnapManager
{
	/** Each snap holds its model, so it is held weakly too: the page's view keeps it while the model is open. */
	private final Map<MTCompleteModel, WeakReference<Snap>> snaps = new WeakHashMap<MTCompleteModel, WeakReference<Snap>>();
	/**
	 * Copied on set, so later changes to the caller's list have no effect; null means no look and
	 * feels.
	 */
	private List<ModelingLookAndFeel> lafs = new ArrayList<ModelingLookAndFeel>();
	/**
	 * Set by Snap.reset and never cleared here; after Snap.clear it yields no support.
	 */
	Snap active;

	public void setLafs(List<ModelingLookAndFeel> lafs)
	{
		this.lafs = lafs == null ? new ArrayList<ModelingLookAndFeel>() : new ArrayList<ModelingLookAndFeel>(lafs);
	}

	public synchronized Snap getSnap(MTCompleteModel model)
	{
		WeakReference<Snap> ref = snaps.get(model);
		Snap snap = ref == null ? null : ref.get();
		// The reference is cleared once nothing else holds the snap. A new snap then starts
		// without support.
		if (snap == null)
		{
			snap = new Snap(this, model);
			snaps.put(model, new WeakReference<Snap>(snap));
		}
		return snap;
	}

	/** Gap anchors are offered where a look and feel gives method support, which connects the snapped symbols. */
	boolean isGapSnap(MTCompleteModel model)
	{
		return ModelingLookAndFeel.findPrio(lafs, model.getType(), laf -> laf.getMethodSupport(model)).isPresent();
	}

	/** The snapping of the symbol last placed or moved, while it goes on. */
	public Optional<SnapSupport> getActiveSupport()
	{
		Snap snap = active;
		return snap == null ? Optional.empty() : snap.getSnapSupport();
	}
}
