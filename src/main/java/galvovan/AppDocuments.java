/*
 * Opens the documents shipped as class path resources under /docs. Each AppDocType builds a Swing
 * action whose handler calls open. When the desktop can browse, open copies the resource into a
 * docs folder under the app data folder and passes that copy to the browser; otherwise
 * showInWindow renders the resource in a new frame. Both paths throw IOException, which the
 * action's handler hands to ExceptionHandler.
 */
package galvovan;

import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;

import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/**
 * The documents shipped with the application (class path resources under {@code /docs}), opened in the browser of
 * the desktop when there is one, else in a window of the application.
 */
public final class AppDocuments
{
	private AppDocuments()
	{
	}

	/** A shipped document, with the bundle key of its title and its icon. */
	public enum AppDocType
	{
		USER_GUIDE("user-guide.html", "AppDocuments.userGuide", "book_open.png"),
		SYSTEM_REQUIREMENTS("system-requirements.html", "AppDocuments.systemRequirements", "computer.png");

		private final String fileName;
		private final String titleKey;
		private final String iconName;

		AppDocType(String fileName, String titleKey, String iconName)
		{
			this.fileName = fileName;
			this.titleKey = titleKey;
			this.iconName = iconName;
		}

		/**
		 * Returns a new action that opens the document.
		 */
		public Action getAction()
		{
			// The title is read from the language bundle when the action is built, so an action
			// keeps the title it had at creation; each call makes a new action.
			Action action = new AbstractAction(Babel.getInstance().getLanguageBundle().getString(titleKey))
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						// AppDocType.this is the constant that built this action, so each action
						// opens its own document.
						open(AppDocType.this);
					}
					catch (IOException ex)
					{
						ExceptionHandler.show(ex);
					}
				}
			};
			action.putValue(Action.SMALL_ICON, new HiDpiIcon(URLS.createURL("icon:t24/" + iconName)));
			return action;
		}
	}

	private static void open(AppDocType type) throws IOException
	{
		URL resource = AppDocuments.class.getResource("/docs/" + type.fileName);
		if (resource == null)
		{
			throw new IOException("Missing document /docs/" + type.fileName);
		}
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
		{
			// The browser gets a copy on disk under the app data folder, not the class path URL.
			File folder = new File(AppData.getInstance().getAppDataFolder(), "docs");
			Files.createDirectories(folder.toPath());
			File file = new File(folder, type.fileName);
			try (InputStream in = resource.openStream())
			{
				// REPLACE_EXISTING overwrites the copy left by an earlier open, so the browser
				// always sees the shipped version.
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			Desktop.getDesktop().browse(file.toURI());
		}
		else
		{
			showInWindow(Babel.getInstance().getLanguageBundle().getString(type.titleKey), resource);
		}
	}

	private static void showInWindow(String title, URL resource) throws IOException
	{
		JEditorPane pane = new JEditorPane();
		pane.setEditable(false);
		// A failing load throws IOException before any frame is made, so no empty window appears.
		pane.setPage(resource);
		pane.addHyperlinkListener(e ->
		{
			// Only clicks (ACTIVATED) navigate, not hover events; a link that forms no URL gives
			// null and is ignored.
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null)
			{
				try
				{
					pane.setPage(e.getURL());
				}
				catch (IOException ex)
				{
					ExceptionHandler.show(ex);
				}
			}
		});
		JFrame frame = new JFrame(title);
		// Closing the window disposes only this frame, not the application.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.getContentPane().add(new JScrollPane(pane));
		frame.setSize(800, 600);
		frame.setLocationByPlatform(true);
		frame.setVisible(true);
	}
}
