package se.pelrabex.extensions.ui;

import java.awt.Component;
import java.util.Optional;
import java.util.concurrent.Callable;

import javax.swing.Icon;
import javax.swing.event.ChangeListener;

import se.pelrabex.extensions.store.MTLanguage;

/**
 * A page of the binder; it fires a ChangeEvent, with itself as source, when its title, icon or saved state changes.
 */
public interface Page<T>
{
	T getContent();

	Component getComponent();

	String getTitle();

	Icon getIcon(int size);

	boolean isSaved();

	/**
	 * The code that saves the page synchronously (called off the EDT), false when saving failed; null when
	 * there is nothing to save.
	 */
	Callable<Boolean> getSaveCallable();

	void addChangeListener(ChangeListener l);

	void removeChangeListener(ChangeListener l);

	/**
	 * Default true: ask the user before closing the page while it is unsaved.
	 */
	default boolean isAskBeforeClosingUnsaved()
	{
		return true;
	}

	/**
	 * Default true; returning false keeps the page open.
	 */
	default boolean canClose()
	{
		return true;
	}

	/**
	 * Default empty, which gives Binder.findPageByTag no tag to match.
	 */
	default Optional<String> getTag()
	{
		return Optional.empty();
	}

	default void setLanguage(MTLanguage language)
	{
	}

	/**
	 * Default does nothing.
	 */
	default void dispose()
	{
	}
}
