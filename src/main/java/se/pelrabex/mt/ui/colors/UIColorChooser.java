package se.pelrabex.mt.ui.colors;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JColorChooser;

import se.pelrabex.mt.ui.dialog.UIPopup;

/**
 * Lets the user choose a colour in a modal dialog; a popup that opens it stays open meanwhile.
 */
public final class UIColorChooser
{
	/**
	 * The chosen colour, or null when the user cancelled.
	 */
	public static Color showDialog(Component parent, String title, Color initial)
	{
		UIPopup popup = parent instanceof UIPopup ? (UIPopup) parent : null;
		if (popup != null)
		{
			popup.setKeepOpen(true);
		}
		// The finally releases the popup even when the dialog throws, so a click elsewhere closes
		// it again.
		try
		{
			return JColorChooser.showDialog(parent, title, initial);
		}
		finally
		{
			if (popup != null)
			{
				popup.setKeepOpen(false);
			}
		}
	}
}
