package se.pelrabex.mt.shell.modeling.impl.decorators;

import se.pelrabex.mt.shell.modeling.impl.DefaultModelingController;
import se.pelrabex.mt.shell.modeling.impl.DefaultModelingView;

/**
 * Quick draw: handles on the sides of the hovered symbol that start a relation or add a connected symbol (the handles come with issue 9).
 */
public class QuickDrawDecorator extends ViewDecorator
{
	private final DefaultModelingController controller;
	private final DefaultModelingView view;
	private ActionDecorator actionDecorator;

	public QuickDrawDecorator(DefaultModelingController controller, DefaultModelingView view)
	{
		this.controller = controller;
		this.view = view;
	}

	public void setActionDecorator(ActionDecorator actionDecorator)
	{
		this.actionDecorator = actionDecorator;
	}
}
