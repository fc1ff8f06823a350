package se.pelrabex.extensions.ui;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntConsumer;

/**
 * Builds the HTML message of a notification: paragraphs and links (href "link:ID") with their handlers.
 */
public class ShellNotificationHTML
{
	private final StringBuilder body = new StringBuilder();

	/**
	 * Handlers keyed by link id; a second link with the same id replaces the first handler.
	 */
	private final Map<Integer, IntConsumer> links = new HashMap<>();

	private ShellNotificationHTML()
	{
	}

	public static ShellNotificationHTML create()
	{
		return new ShellNotificationHTML();
	}

	public ShellNotificationHTML paragraph(String text)
	{
		// The text is escaped so that markup in it shows literally.
		body.append("<p>").append(escape(text)).append("</p>");
		return this;
	}

	/**
	 * Adds a link; a click on it calls onClick with the id.
	 */
	public ShellNotificationHTML link(String text, int id, IntConsumer onClick)
	{
		// The id is written as a decimal int, which linkActivated parses back.
		body.append("<p><a href=\"link:").append(id).append("\">").append(escape(text)).append("</a></p>");
		links.put(id, onClick);
		return this;
	}

	public String toHTML()
	{
		return "<html>" + body + "</html>";
	}

	/**
	 * Runs the handler of the link with the href "link:ID"; other hrefs are ignored.
	 */
	public void linkActivated(String href)
	{
		if (href != null && href.startsWith("link:"))
		{
			// Five characters skip the prefix "link:"; for example, "link:42" gives 42.
			final int id = Integer.parseInt(href.substring(5));
			final IntConsumer handler = links.get(id);
			// Ids with no handler are ignored.
			if (handler != null)
			{
				handler.accept(id);
			}
		}
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
