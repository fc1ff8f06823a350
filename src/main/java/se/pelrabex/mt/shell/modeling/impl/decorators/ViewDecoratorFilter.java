package se.pelrabex.mt.shell.modeling.impl.decorators;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import se.pelrabex.extensions.renderer.ModelDecorator;

/**
 * The on/off switches of the view and model decorators of one page; every decorator is on until switched off.
 */
public class ViewDecoratorFilter
{
	private final EventListenerList listeners = new EventListenerList();
	private final Map<ViewDecorator, Boolean> viewDecorators = new HashMap<ViewDecorator, Boolean>();
	// model decorators are services that may be re-registered, so they are known by their UUID
	private final Map<UUID, Boolean> modelDecorators = new HashMap<UUID, Boolean>();

	public boolean isEnabled(ViewDecorator decorator)
	{
		// Unknown decorators count as enabled.
		return viewDecorators.getOrDefault(decorator, true);
	}

	public void setEnabled(ViewDecorator decorator, boolean enabled)
	{
		// Fires only on a real change. Enabling an unknown decorator stores nothing and fires
		// nothing.
		if (isEnabled(decorator) != enabled)
		{
			viewDecorators.put(decorator, enabled);
			fireStateChanged();
		}
	}

	public boolean isEnabled(ModelDecorator decorator)
	{
		return modelDecorators.getOrDefault(decorator.getUUID(), true);
	}

	public void setEnabled(ModelDecorator decorator, boolean enabled)
	{
		if (isEnabled(decorator) != enabled)
		{
			modelDecorators.put(decorator.getUUID(), enabled);
			fireStateChanged();
		}
	}

	public void addChangeListener(ChangeListener l)
	{
		listeners.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l)
	{
		listeners.remove(ChangeListener.class, l);
	}

	private void fireStateChanged()
	{
		ChangeEvent evt = new ChangeEvent(this);
		// getListeners returns an array, so a listener may remove itself while it is being
		// notified.
		for (ChangeListener l : listeners.getListeners(ChangeListener.class))
		{
			l.stateChanged(evt);
		}
	}

	/**
	 * Drops the listeners and the switches.
	 */
	public void dispose()
	{
		// Removed one by one, iterating over a snapshot array, since EventListenerList offers no
		// clear.
		for (ChangeListener l : listeners.getListeners(ChangeListener.class))
		{
			listeners.remove(ChangeListener.class, l);
		}
		viewDecorators.clear();
		modelDecorators.clear();
	}
}
