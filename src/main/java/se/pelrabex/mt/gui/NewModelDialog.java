package se.pelrabex.mt.gui;

import java.awt.Frame;
import java.util.function.Consumer;

import javax.swing.JDialog;

import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.type.ModelType;

/**
 * Lets the user name a new model and choose its model type, and creates it in the current workspace.
 */
public class NewModelDialog extends JDialog
{
	/**
	 * @param modelType
	 *            the model type chosen at first, or null for the first one
	 * @param onCreated
	 *            receives the model once it has been created
	 */
	public NewModelDialog(final Frame owner, final MTStore store, final ModelType modelType,
			final Consumer<MTModelHeader> onCreated)
	{
		super(owner, true);
		throw new UnsupportedOperationException("issue 7: create a new model");
	}
}
