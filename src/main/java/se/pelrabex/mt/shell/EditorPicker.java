package se.pelrabex.mt.shell;

import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import se.pelrabex.extensions.ui.editors.EditorFactory;
import se.pelrabex.extensions.ui.widgets.WidgetFactory;

/**
 * Picks the editor factory for an object: the only one that supports it, or the one the user prefers or chooses.
 */
public class EditorPicker
{
	private final EditorPickerModel model;

	private final JFrame owner;

	private final ResourceBundle langBundle;

	public EditorPicker(final JFrame owner, final EditorPickerModel model, final WidgetFactory widgets,
			final ResourceBundle langBundle)
	{
		this.model = model;
		this.owner = owner;
		this.langBundle = langBundle;
	}

	/**
	 * Returns the factory to edit the object with, or null when none supports it or the user cancelled.
	 */
	public EditorFactory pickEditorFactory(final Object object, final String requestedContext)
	{
		final List<EditorFactory> candidates = model.getFactories(object, requestedContext);
		if (candidates.isEmpty())
		{
			return null;
		}
		if (candidates.size() == 1)
		{
			return candidates.get(0);
		}
		final EditorFactory preferred = model.getPreferred(object, requestedContext);
		// A remembered preference is used only while its factory still supports the object.
		if (candidates.contains(preferred))
		{
			return preferred;
		}
		// The factories are listed by toString(), with the first one preselected.
		final EditorFactory chosen = (EditorFactory) JOptionPane.showInputDialog(owner,
				langBundle.getString("EditorPicker.message"), langBundle.getString("EditorPicker.title"),
				JOptionPane.QUESTION_MESSAGE, null, candidates.toArray(), candidates.get(0));
		// Cancelling returns null and leaves the preference unchanged.
		if (chosen != null)
		{
			model.setPreferred(object, requestedContext, chosen);
		}
		return chosen;
	}
}
