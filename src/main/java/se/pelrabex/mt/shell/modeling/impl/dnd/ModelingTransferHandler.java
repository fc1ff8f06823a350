package se.pelrabex.mt.shell.modeling.impl.dnd;

import javax.swing.TransferHandler;

import se.pelrabex.mt.shell.modeling.ModelingModel;
import se.pelrabex.mt.shell.modeling.ModelingView;

/**
 * The transfer handler of a modelling view; it takes no drops yet.
 */
public class ModelingTransferHandler extends TransferHandler
{
	/**
	 * View and model are not kept; the default TransferHandler behaviour applies.
	 */
	public ModelingTransferHandler(ModelingView view, ModelingModel model)
	{
		super();
	}
}
