package se.pelrabex.mt.shell.modeling.impl.decorators;

import se.pelrabex.mt.shell.modeling.impl.DefaultModelingController;
import se.pelrabex.mt.shell.modeling.impl.DefaultModelingView;

/**
 * Shows a handle on breakdown symbols that opens their breakdowns (the handle comes with issue 9).
 */
public class BreakdownDecorator extends ViewDecorator
{
	private final DefaultModelingController controller;
	private final DefaultModelingView view;

	public BreakdownDecorator(DefaultModelingController controller, DefaultModelingView view)
	{
		this.controller = controller;
		this.view = view;
	}
}
