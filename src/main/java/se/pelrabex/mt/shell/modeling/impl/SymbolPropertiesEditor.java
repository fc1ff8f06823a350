/*
 * Acts as both factory and editor. getSupport accepts only MTCompleteSymbol objects and wraps them
 * in a Support, getEditor returns this same instance for any support, and startEdit opens a modal
 * OK/Cancel dialog with title and prefix fields. On OK the title for the store's current language
 * and the prefix are set and the symbol is saved. Only after a successful save does the support's
 * callback, if any, receive the symbol and the main frame get repainted.
 */
package se.pelrabex.mt.shell.modeling.impl;

import galvovan.Application;
import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;

import java.util.ResourceBundle;
import java.util.function.Consumer;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTCompleteSymbol;
import se.pelrabex.extensions.ui.editors.EditSupport;
import se.pelrabex.extensions.ui.editors.Editor;
import se.pelrabex.extensions.ui.editors.EditorFactory;

/**
 * Edits the title (in the current language) and the prefix of a symbol in a dialog; the shell finds it through the editor
 * picker for a symbol's properties and for editing an approved revision.
 */
public class SymbolPropertiesEditor implements EditorFactory, Editor
{
	/** The symbol being edited. */
	private static class Support implements EditSupport
	{
		private final MTCompleteSymbol symbol;
		/**
		 * Stays null until the caller registers a callback; startEdit checks for that.
		 */
		private Consumer<Object> onSave;

		Support(MTCompleteSymbol symbol)
		{
			this.symbol = symbol;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void setOnSave(Consumer<?> onSave)
		{
			// The unchecked cast lets the callback take the symbol as an Object; a callback
			// written for some other type would fail only when it is called.
			this.onSave = (Consumer<Object>) onSave;
		}
	}

	@Override
	public EditSupport getSupport(Object o, String requestedContext)
	{
		// Returns null for anything that is not a complete symbol, whatever the requested context.
		return o instanceof MTCompleteSymbol ? new Support((MTCompleteSymbol) o) : null;
	}

	@Override
	public Editor getEditor(EditSupport support)
	{
		return this;
	}

	@Override
	public void startEdit(EditSupport support, int x, int y)
	{
		// The support must come from getSupport, or this cast fails.
		MTCompleteSymbol symbol = ((Support) support).symbol;
		ResourceBundle bundle = Babel.getInstance().getLanguageBundle();
		JTextField title = new JTextField(symbol.getRawTitle(), 25);
		// A null prefix shows as an empty field.
		JTextField prefix = new JTextField(symbol.getPrefix() == null ? "" : symbol.getPrefix(), 10);
		Object[] fields = { bundle.getString("SymbolPropertiesEditor.title"), title, bundle.getString("SymbolPropertiesEditor.prefix"), prefix };
		if (JOptionPane.showConfirmDialog(Application.getMainFrame(), fields, symbol.getTitle(), JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
		{
			// Cancelling or closing the dialog leaves the symbol untouched.
			return;
		}
		symbol.setTitle(ExtensionFramework.getStore().getCurrentLanguage(), title.getText().trim());
		// A prefix of only whitespace, such as three spaces, is stored as null; any other prefix
		// is trimmed.
		symbol.setPrefix(prefix.getText().isBlank() ? null : prefix.getText().trim());
		try
		{
			symbol.save();
		}
		catch (MTAccessException ex)
		{
			ExceptionHandler.show(ex);
			// After a failed save the callback and the repaint are skipped, while the values
			// already set on the in-memory symbol stay as they are.
			return;
		}
		if (((Support) support).onSave != null)
		{
			((Support) support).onSave.accept(symbol);
		}
		if (Application.getMainFrame() != null)
		{
			Application.getMainFrame().repaint();
		}
	}
}
