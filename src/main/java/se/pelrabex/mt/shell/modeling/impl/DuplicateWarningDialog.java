package se.pelrabex.mt.shell.modeling.impl;

import galvovan.language.Babel;

import galvovan.util.ExceptionHandler;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTDataObject;
import se.pelrabex.extensions.store.MTSymbol;

import galvovan.ApplicationProperties;

/**
 * The warning about symbols of the same name; the user's choice whether to look for them is kept in the application properties.
 */
public final class DuplicateWarningDialog
{
	/**
	 * Property key; when it has never been set, checking for duplicates is on (see
	 * isLookForDuplicates).
	 */
	private static final String LOOK_FOR_DUPLICATES = "modeling.lookForDuplicates";

	private DuplicateWarningDialog()
	{
	}

	/**
	 * Whether a new or renamed symbol is checked for symbols of the same name.
	 */
	public static boolean isLookForDuplicates()
	{
		return ApplicationProperties.getBoolean(LOOK_FOR_DUPLICATES, true);
	}

	/**
	 * Tells that symbols of the same name exist and asks which to use: the chosen symbol, empty for a new symbol, or null
	 * when the user cancels.
	 */
	public static Optional<MTSymbol> showDuplicates(Component parent, String title, List<MTSymbol> duplicates)
	{
		ResourceBundle bundle = Babel.getInstance().getLanguageBundle();
		// The combo box starts on the first duplicate, so "use existing" without touching it picks
		// that one.
		JComboBox<MTSymbol> symbols = new JComboBox<MTSymbol>(duplicates.toArray(new MTSymbol[0]));
		Object[] message = { String.format(bundle.getString("DuplicateWarningDialog.message"), duplicates.size(), title), symbols };
		String[] options = { bundle.getString("DuplicateWarningDialog.useExisting"), bundle.getString("DuplicateWarningDialog.createNew"),
				bundle.getString("Cancel") };
		int answer = JOptionPane.showOptionDialog(parent, message, bundle.getString("DuplicateWarningDialog.title"), JOptionPane.DEFAULT_OPTION,
				JOptionPane.WARNING_MESSAGE, null, options, options[0]);
		// Answers follow the options order: 0 uses the selected symbol, 1 creates a new one,
		// anything else (Cancel, or closing the window with -1) gives null, which callers must
		// tell apart from empty.
		return answer == 0 ? Optional.of((MTSymbol) symbols.getSelectedItem()) : answer == 1 ? Optional.<MTSymbol>empty() : null;
	}

	/**
	 * The symbols of the type with the title, ignoring case.
	 */
	public static List<MTSymbol> findDuplicates(String title, String typeID)
	{
		List<MTSymbol> result = new ArrayList<MTSymbol>();
		try
		{
			// Scans every symbol of the current workspace, so the cost grows with the workspace.
			for (MTDataObject o : ExtensionFramework.getStore().getCurrentWorkspace().createQuery().symbols().selectAll().execute())
			{
				MTSymbol symbol = (MTSymbol) o;
				// Titles match ignoring case, while the type ID must match exactly.
				if (symbol.getTitle().equalsIgnoreCase(title) && symbol.getTypeID().equals(typeID))
				{
					result.add(symbol);
				}
			}
		}
		catch (MTAccessException ex)
		{
			// On a store error the error is shown and the matches found so far are returned.
			ExceptionHandler.show(ex);
		}
		return result;
	}
}
