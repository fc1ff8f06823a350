package se.pelrabex.mt.shell.modeling;

/**
 * A {@link ModelingModelListener} that ignores every change; subclasses override what they need.
 */
public abstract class ModelingModelAdapter implements ModelingModelListener
{
	@Override
	public void languageChanged(ModelingModelEvent evt)
	{
	}

	@Override
	public void symbolTypesChanged(ModelingModelEvent evt)
	{
	}

	@Override
	public void edgeTypesChanged(ModelingModelEvent evt)
	{
	}

	/**
	 * Also receives the layer, select and moved-to-layer ids listed on ModelingModelEvent; read
	 * getID to tell them apart.
	 */
	@Override
	public void modelChanged(ModelingModelEvent evt)
	{
	}

	@Override
	public void modelLoaded(ModelingModelEvent evt)
	{
	}
}
