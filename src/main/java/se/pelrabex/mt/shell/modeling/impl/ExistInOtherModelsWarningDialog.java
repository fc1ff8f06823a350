package se.pelrabex.mt.shell.modeling.impl;

import galvovan.ApplicationProperties;
import galvovan.language.Babel;

import java.awt.Component;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import se.pelrabex.extensions.store.MTModelHeader;

/**
 * The warning that a renamed symbol also occurs in other models; the user's choice whether to look for them is kept in
 * the application properties.
 */
public final class ExistInOtherModelsWarningDialog
{
	private static final String LOOK_FOR_OCCURRENCES = "modeling.lookForOccurrencesInOtherModels";

	private ExistInOtherModelsWarningDialog()
	{
	}

	/**
	 * Whether renaming a symbol warns when the symbol occurs in other models.
	 */
	public static boolean isLookForOccurrencesInOtherModels()
	{
		return ApplicationProperties.getBoolean(LOOK_FOR_OCCURRENCES, true);
	}

	/**
	 * Lists the other models that use the symbol and asks whether to rename it everywhere; the user may also stop the warning.
	 */
	public static boolean confirmRename(Component parent, List<MTModelHeader> others)
	{
		ResourceBundle bundle = Babel.getInstance().getLanguageBundle();
		JList<String> models = new JList<String>(others.stream().map(MTModelHeader::getTitle).toArray(String[]::new));
		// At most 8 rows are shown and more models scroll.
		models.setVisibleRowCount(Math.min(others.size(), 8));
		JCheckBox look = new JCheckBox(bundle.getString("ExistInOtherModelsWarningDialog.look"), true);
		Object[] message = { bundle.getString("ExistInOtherModelsWarningDialog.message"), new JScrollPane(models), look };
		int answer = JOptionPane.showConfirmDialog(parent, message, bundle.getString("ExistInOtherModelsWarningDialog.title"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
		// Saved whatever the answer, including Cancel or closing the window, so unticking stops
		// later warnings either way.
		ApplicationProperties.setBoolean(LOOK_FOR_OCCURRENCES, look.isSelected());
		// Closing the window counts as not renaming.
		return answer == JOptionPane.OK_OPTION;
	}
}
