package se.pelrabex.extensions.ui;

import java.util.EventObject;

/**
 * A page of the binder was opened (id 0), closed (1) or selected (2).
 */
public class BinderEvent extends EventObject
{
	private final int id;

	private final Page page;

	public BinderEvent(Object source, int id, Page page)
	{
		// EventObject throws IllegalArgumentException when the source is null.
		super(source);
		this.id = id;
		this.page = page;
	}

	public int getID()
	{
		return id;
	}

	public Page getPage()
	{
		return page;
	}
}
