package se.pelrabex.mt.gui.shellnotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.extensions.ui.ShellNotification;

/**
 * Holds the notifications that the shell received, oldest first (one with an id replaces an earlier one with the same
 * id), and fires a ChangeEvent on each change. Used on the event dispatch thread.
 */
public class ShellNotificationStore
{
	private final List<ShellNotification> notifications = new ArrayList<>();

	private final EventListenerList listeners = new EventListenerList();

	public ShellNotificationStore(final Shell shell)
	{
	}

	public void incomingMessage(final ShellNotification notification)
	{
		if (notification.getId() != null)
		{
			// Removing the earlier one and appending moves a replaced notification to the end, so
			// it counts as the latest. A null id never replaces anything.
			notifications.removeIf(n -> notification.getId().equals(n.getId()));
		}
		notifications.add(notification);
		final ChangeEvent event = new ChangeEvent(this);
		// Listeners run synchronously after the list has changed, so they read the new state.
		for (final ChangeListener l : listeners.getListeners(ChangeListener.class))
		{
			l.stateChanged(event);
		}
	}

	public List<ShellNotification> getNotifications()
	{
		// A read-only view: it reflects later additions, and callers cannot change the store
		// through it.
		return Collections.unmodifiableList(notifications);
	}

	public void addChangeListener(final ChangeListener l)
	{
		listeners.add(ChangeListener.class, l);
	}
}
