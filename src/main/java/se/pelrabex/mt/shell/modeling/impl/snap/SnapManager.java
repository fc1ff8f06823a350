package se.pelrabex.mt.shell.modeling.impl.snap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.type.rule.ModelingLookAndFeel;

/**
 * Hands out the snap state of each open model; the look and feels decide where symbols snap into gaps.
 */
public class SnapManager
{
	private final Map<MTCompleteModel, Snap> snaps = new WeakHashMap<MTCompleteModel, Snap>();
	private List<ModelingLookAndFeel> lafs = new ArrayList<ModelingLookAndFeel>();

	public void setLafs(List<ModelingLookAndFeel> lafs)
	{
		this.lafs = lafs == null ? new ArrayList<ModelingLookAndFeel>() : new ArrayList<ModelingLookAndFeel>(lafs);
	}

	public synchronized Snap getSnap(MTCompleteModel model)
	{
		return snaps.computeIfAbsent(model, m -> new Snap(this, m));
	}

	/** Gap anchors are offered where a look and feel gives method support, which connects the snapped symbols. */
	boolean isGapSnap(MTCompleteModel model)
	{
		return ModelingLookAndFeel.findPrio(lafs, model.getType(), laf -> laf.getMethodSupport(model)).isPresent();
	}
}
