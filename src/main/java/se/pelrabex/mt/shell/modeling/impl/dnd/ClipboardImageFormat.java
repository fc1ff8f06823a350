package se.pelrabex.mt.shell.modeling.impl.dnd;

import galvovan.language.Babel;

/**
 * The picture formats a copy of symbols can carry.
 */
public enum ClipboardImageFormat
{
	BITMAP, SVG;

	@Override
	public String toString()
	{
		// Display name taken from the language bundle under ClipboardImageFormat.<name>; the
		// format chooser lists it.
		return Babel.getInstance().getLanguageBundle().getString("ClipboardImageFormat." + name());
	}
}
