package se.pelrabex.extensions.ui;

/**
 * A notification shown by the shell for a while: a title and a plain or HTML message.
 */
public class ShellNotification
{
	/**
	 * The kind of a notification.
	 */
	public enum Category
	{
		INFO,
		WARNING,
		ERROR
	}

	private final Category category;

	private final String title;

	private final String message;

	private final ShellNotificationHTML html;

	private final boolean sticky;

	private final int timeout;

	/**
	 * Not final: it is set after construction through withId, and null until then.
	 */
	private String id;

	/**
	 * The factories set exactly one of message and html and leave the other null.
	 */
	private ShellNotification(Category category, String title, String message, ShellNotificationHTML html,
			boolean sticky, int timeout)
	{
		this.category = category;
		this.title = title;
		this.message = message;
		this.html = html;
		this.sticky = sticky;
		this.timeout = timeout;
	}

	/**
	 * A notification with a plain message, shown for timeout milliseconds unless it is sticky.
	 */
	public static ShellNotification newShellNotification(Category category, String title, String message,
			boolean sticky, int timeout)
	{
		return new ShellNotification(category, title, message, null, sticky, timeout);
	}

	/**
	 * A notification with an HTML message that may have links.
	 */
	public static ShellNotification newShellNotification(Category category, String title,
			ShellNotificationHTML html, boolean sticky, int timeout)
	{
		return new ShellNotification(category, title, null, html, sticky, timeout);
	}

	/**
	 * Sets the id; a notification replaces an earlier one with the same id.
	 */
	public ShellNotification withId(String id)
	{
		// Changes this instance and returns it, so it chains onto the factory call.
		this.id = id;
		return this;
	}

	public String getId()
	{
		return id;
	}

	public Category getCategory()
	{
		return category;
	}

	public String getTitle()
	{
		return title;
	}

	/**
	 * The plain message, or null when the message is HTML.
	 */
	public String getMessage()
	{
		return message;
	}

	/**
	 * The HTML message, or null when the message is plain.
	 */
	public ShellNotificationHTML getHTML()
	{
		return html;
	}

	public boolean isSticky()
	{
		return sticky;
	}

	/**
	 * How long the notification is shown, in milliseconds.
	 */
	public int getTimeout()
	{
		return timeout;
	}
}
