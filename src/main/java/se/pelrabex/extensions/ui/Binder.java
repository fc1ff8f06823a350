package se.pelrabex.extensions.ui;

import java.util.List;
import java.util.Optional;

/**
 * The tabbed pane of the main window that holds the open pages (models, start page, search).
 */
public interface Binder
{
	/**
	 * Listeners get BinderEvents when pages are opened, closed and selected.
	 */
	void addBinderListener(BinderListener l);

	void removeBinderListener(BinderListener l);

	/**
	 * All open pages, in the order of their tabs.
	 */
	List<Page<?>> findAllPages();

	Page getSelectedPage();

	Page findPageByContent(Object content);

	/**
	 * Looks up an open page by the tag that its Page.getTag returns.
	 */
	Optional<Page<?>> findPageByTag(String tag);

	void closePage(Page page, boolean checkForUnsavedChanges, Runnable callback);

	void closeCurrentPage(boolean checkForUnsavedChanges, Runnable callback);

	void closeAllPages(boolean checkForUnsavedChanges, Runnable callback);

	void closeOtherPages(boolean checkForUnsavedChanges, Runnable callback);

	/**
	 * Opens the page, or selects it when it is open.
	 */
	void openPage(Page page);

	/**
	 * Opens a page that the user cannot close, placed among the attached pages by its relative position.
	 */
	void openAttachedPage(Page page, int relativePosition);
}
