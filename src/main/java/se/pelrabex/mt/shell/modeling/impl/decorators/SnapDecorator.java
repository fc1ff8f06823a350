package se.pelrabex.mt.shell.modeling.impl.decorators;

import se.pelrabex.mt.shell.modeling.impl.snap.SnapManager;

/**
 * Paints the snap guides while a symbol is moved or placed (the guides come with issue 9).
 */
public class SnapDecorator extends ViewDecorator
{
	private final SnapManager snapManager;

	public SnapDecorator(SnapManager snapManager)
	{
		this.snapManager = snapManager;
	}
}
