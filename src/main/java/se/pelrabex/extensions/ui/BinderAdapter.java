package se.pelrabex.extensions.ui;

/**
 * A binder listener that does nothing, to override in part.
 */
public abstract class BinderAdapter implements BinderListener
{
	/**
	 * Every method is empty, so subclasses override only the events they need.
	 */
	@Override
	public void pageOpened(BinderEvent evt)
	{
	}

	@Override
	public void pageClosed(BinderEvent evt)
	{
	}

	@Override
	public void pageSelected(BinderEvent evt)
	{
	}
}
