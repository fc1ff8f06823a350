/*
 * Shows a status bar label with the count of the store's notifications and the latest title as its
 * tool tip. Each store change refreshes the label, then pops the newest notification as a toast
 * above the label's right edge. The toast hides after its timeout unless it is sticky, or earlier
 * when a newer toast or a click replaces it. A click lists every notification in a popup menu
 * above the label. The toast field is shared by the change listener, the timer and the click
 * handler, all on the event dispatch thread.
 */
package se.pelrabex.mt.gui.shellnotification;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;

import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.extensions.ui.ShellNotification;

/**
 * The status bar item of the notification store: the number of notifications, the latest title as tool tip; a new
 * notification is shown above it for its timeout (until the next click when sticky), and a click shows them all.
 */
public class ShellNotificationStatusIcon implements Shell.StatusIcon
{
	private final ShellNotificationStore store;

	private final JLabel label = new JLabel();

	/**
	 * The toast now on screen, or null once hidden.
	 */
	private Popup toast;

	public ShellNotificationStatusIcon(final ShellNotificationStore store)
	{
		this.store = store;
		store.addChangeListener(e -> {
			// Refreshes the count and tool tip before the toast is shown, so both already include
			// the new notification.
			update();
			showLatest();
		});
		label.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(final MouseEvent e)
			{
				hideToast();
				final JPopupMenu menu = new JPopupMenu();
				for (final ShellNotification n : store.getNotifications())
				{
					menu.add(pane(n));
				}
				if (menu.getComponentCount() > 0)
				{
					// A y of minus the menu's height puts the menu's bottom on the label's top: a
					// 120 pixel menu opens at y -120.
					menu.show(label, 0, -menu.getPreferredSize().height);
				}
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

	private void showLatest()
	{
		final List<ShellNotification> notifications = store.getNotifications();
		// getLocationOnScreen throws when the label is not showing, so no toast is made then.
		if (!label.isShowing() || notifications.isEmpty())
		{
			return;
		}
		hideToast();
		final ShellNotification n = notifications.get(notifications.size() - 1);
		final JComponent c = pane(n);
		c.setBorder(BorderFactory.createLineBorder(UIManager.getColor("controlShadow")));
		final Point p = label.getLocationOnScreen();
		final Dimension d = c.getPreferredSize();
		// The toast's right edge lines up with the label's and its bottom with the label's top: a
		// label at (900, 700) that is 30 wide, with a 280 by 90 toast, gives (650, 610).
		final Popup shown = PopupFactory.getSharedInstance().getPopup(label, c, p.x + label.getWidth() - d.width,
				p.y - d.height);
		toast = shown;
		shown.show();
		if (!n.isSticky())
		{
			final Timer timer = new Timer(n.getTimeout(), e -> {
				// An earlier toast's timer must not hide a later one that replaced it, so only the
				// toast this timer was made for is hidden.
				if (toast == shown)
				{
					hideToast();
				}
			});
			timer.setRepeats(false);
			timer.start();
		}
	}

	private void hideToast()
	{
		if (toast != null)
		{
			toast.hide();
			toast = null;
		}
	}

	private static JComponent pane(final ShellNotification n)
	{
		// HTML content loses its html tags so it can nest inside the wrapper body; a plain message
		// is escaped and wrapped in a paragraph.
		final String body = n.getHTML() != null ? n.getHTML().toHTML().replaceAll("</?html>", "")
				: "<p>" + escape(n.getMessage()) + "</p>";
		final JEditorPane pane = new JEditorPane("text/html", "<html><body style='width:260px'><b>"
				+ escape(n.getCategory() + ": " + n.getTitle()) + "</b>" + body + "</body></html>");
		pane.setEditable(false);
		// Makes the pane use the component's font and foreground instead of the HTML defaults.
		pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true);
		pane.addHyperlinkListener(e -> {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && n.getHTML() != null)
			{
				n.getHTML().linkActivated(e.getDescription());
			}
		});
		return pane;
	}

	private static String escape(final String text)
	{
		// A null text becomes the string "null" rather than throwing.
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public JComponent getComponent()
	{
		return label;
	}
}
