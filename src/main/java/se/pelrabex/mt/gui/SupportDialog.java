package se.pelrabex.mt.gui;

import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.JDialog;

/**
 * The dialog that tells the user how to get support.
 */
public class SupportDialog extends JDialog
{
	public SupportDialog(final Frame owner, final boolean modal, final ResourceBundle langBundle)
	{
		super(owner, modal);
		throw new UnsupportedOperationException("issue 7: support dialog");
	}
}
