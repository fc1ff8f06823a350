package se.pelrabex.mt.gui.shellnotification;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.extensions.ui.ShellNotification;

/**
 * The status bar item of the notification store: the number of notifications, the latest title as tool tip; a click
 * shows them.
 */
public class ShellNotificationStatusIcon implements Shell.StatusIcon
{
	private final ShellNotificationStore store;

	private final JLabel label = new JLabel();

	public ShellNotificationStatusIcon(final ShellNotificationStore store)
	{
		this.store = store;
		store.addChangeListener(e -> update());
		label.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(final MouseEvent e)
			{
				throw new UnsupportedOperationException("issue 7: show the list of notifications");
			}
		});
		update();
	}

	private void update()
	{
		final List<ShellNotification> notifications = store.getNotifications();
		label.setText(Integer.toString(notifications.size()));
		label.setToolTipText(notifications.isEmpty() ? null : notifications.get(notifications.size() - 1).getTitle());
	}

	@Override
	public JComponent getComponent()
	{
		return label;
	}
}
