/*
 * Holds the list of editor factories and a map of the user's preferred factories. getFactories
 * keeps the factories whose getSupport returns non-null for the object and context, and hasSupport
 * asks whether that result is empty. Preferences are keyed by the object's class name and context,
 * so one choice covers every object of that class in that context.
 */
package se.pelrabex.mt.shell;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.osgi.service.cm.ConfigurationAdmin;

import se.pelrabex.extensions.ui.editors.EditorFactory;

/**
 * The editor factories of the shell, and the user's preferred editors.
 */
public class EditorPickerModel
{
	private final List<EditorFactory> factories;

	private final Map<String, EditorFactory> preferred = new HashMap<>();

	public EditorPickerModel(final List<EditorFactory> factories)
	{
		// Copied, so later changes to the caller's list do not reach this model.
		this.factories = new ArrayList<>(factories);
	}

	public void setConfigurationAdmin(final ConfigurationAdmin configurationAdmin)
	{
	}

	public void setEditorFactories(final Collection<EditorFactory> factories)
	{
		// Replaces the contents in place, keeping the same list object.
		this.factories.clear();
		this.factories.addAll(factories);
	}

	public boolean hasSupport(final Object object, final String requestedContext)
	{
		return !getFactories(object, requestedContext).isEmpty();
	}

	List<EditorFactory> getFactories(final Object object, final String requestedContext)
	{
		return factories.stream().filter(f -> f.getSupport(object, requestedContext) != null)
				.collect(Collectors.toList());
	}

	/**
	 * The factory the user chose for objects of this class in the context, or null.
	 */
	EditorFactory getPreferred(final Object object, final String requestedContext)
	{
		// Key example: a String in context "edit" gives "java.lang.String/edit", and a null
		// context gives "java.lang.String/null"; the object must not be null.
		return preferred.get(object.getClass().getName() + "/" + requestedContext);
	}

	void setPreferred(final Object object, final String requestedContext, final EditorFactory factory)
	{
		preferred.put(object.getClass().getName() + "/" + requestedContext, factory);
	}
}
