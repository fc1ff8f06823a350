package se.pelrabex.mt.gui;

import java.awt.Frame;

import javax.swing.JDialog;

import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.type.ModelType;

/**
 * Lets the user choose a model of the current workspace.
 */
public class ModelChooserDialog extends JDialog
{
	/**
	 * @param modelType
	 *            offer only models of this type, or all models when null
	 */
	public ModelChooserDialog(final Frame owner, final boolean modal, final ModelType modelType)
	{
		super(owner, modal);
		throw new UnsupportedOperationException("issue 7: choose a model of the workspace");
	}

	/**
	 * Returns the chosen model, or null when the user cancelled.
	 */
	public MTModelHeader getSelectedModel()
	{
		throw new UnsupportedOperationException("issue 7: choose a model of the workspace");
	}
}
