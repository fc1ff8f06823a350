package se.pelrabex.mt.shell.modeling.impl.decorators;

import se.pelrabex.mt.shell.modeling.impl.DefaultModelingController;

/**
 * Marks the symbols whose title is not translated to the current language (the marks come with issue 9).
 */
public class TranslationDecorator extends ViewDecorator
{
	private final DefaultModelingController controller;

	public TranslationDecorator(DefaultModelingController controller)
	{
		this.controller = controller;
	}
}
