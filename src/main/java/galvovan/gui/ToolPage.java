package galvovan.gui;

import galvovan.language.Babel;

import java.awt.Component;
import java.util.Optional;
import java.util.concurrent.Callable;

import javax.swing.Icon;
import javax.swing.event.ChangeListener;

import se.pelrabex.extensions.ui.Page;

/**
 * A page of the main window that is opened attached (the user cannot close it) and found by its tag: the start page
 * and the search tab.
 */
public class ToolPage implements Page<String>
{
	/**
	 * Serves as both the page content and its tag, by which the window finds the page.
	 */
	private final String tag;

	private final String title;

	private final Component component;

	private final Runnable onDispose;

	/**
	 * onDispose may be null when the page holds nothing to release.
	 */
	public ToolPage(String tag, String title, Component component, Runnable onDispose)
	{
		this.tag = tag;
		this.title = title;
		this.component = component;
		this.onDispose = onDispose;
	}

	/**
	 * The start page ("start-page"): the models of the workspace; a double-click opens one.
	 */
	public static ToolPage startPage()
	{
		ModelNavigator models = new ModelNavigator();
		// The navigator listens to the store, and disposing the page unsubscribes it.
		return new ToolPage("start-page", Babel.getInstance().getLanguageBundle().getString("DefaultShellActions.startPage"),
				models, models::dispose);
	}

	/**
	 * The search tab ("search-tab"): finds models and symbols by name and opens them.
	 */
	public static ToolPage searchPage()
	{
		return new ToolPage("search-tab", Babel.getInstance().getLanguageBundle().getString("DefaultShellActions.search"),
				new SearchPanel(), null);
	}

	@Override
	public String getContent()
	{
		return tag;
	}

	@Override
	public Component getComponent()
	{
		return component;
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	@Override
	public Icon getIcon(int size)
	{
		return null;
	}

	@Override
	public boolean isSaved()
	{
		// There is nothing to save, so closing never asks.
		return true;
	}

	@Override
	public Callable<Boolean> getSaveCallable()
	{
		return null;
	}

	/**
	 * Title and content never change, so there is nothing to report.
	 */
	@Override
	public void addChangeListener(ChangeListener l)
	{
	}

	@Override
	public void removeChangeListener(ChangeListener l)
	{
	}

	@Override
	public Optional<String> getTag()
	{
		// The tag must not be null, because Optional.of throws on null.
		return Optional.of(tag);
	}

	@Override
	public void dispose()
	{
		if (onDispose != null)
		{
			onDispose.run();
		}
	}
}
