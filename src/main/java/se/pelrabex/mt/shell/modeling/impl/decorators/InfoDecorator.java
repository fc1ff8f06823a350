package se.pelrabex.mt.shell.modeling.impl.decorators;

import se.pelrabex.mt.shell.modeling.impl.DefaultModelingController;

/**
 * Shows information about the hovered symbol (the information comes with issue 9).
 */
public class InfoDecorator extends ViewDecorator
{
	private final DefaultModelingController controller;

	public InfoDecorator(DefaultModelingController controller)
	{
		this.controller = controller;
	}
}
