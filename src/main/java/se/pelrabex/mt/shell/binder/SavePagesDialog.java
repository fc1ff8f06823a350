/*
 * Shows a message above a scrolling list of page titles, with three buttons made by createButton,
 * each bound to one of the option constants. A button stores its option in userOption and disposes
 * the dialog. The caller reads the choice with getUserOption once the dialog is gone, which for a
 * modal dialog is when setVisible returns.
 */
package se.pelrabex.mt.shell.binder;

import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import se.pelrabex.extensions.ui.Page;

/**
 * Asks whether to save the listed unsaved pages before an action: save them, go on without saving, or cancel.
 */
public class SavePagesDialog extends JDialog
{
	public static final int CANCEL = 0;

	public static final int SAVE = 1;

	public static final int DONT_SAVE = 2;

	private int userOption = CANCEL;

	public SavePagesDialog(final JFrame owner, final boolean modal, final Collection<Page> pages, final String message)
	{
		super(owner, modal);
		// Button texts come from the shared language bundle, and a missing key makes getString
		// throw MissingResourceException.
		final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Titles are read once here, in the collection's iteration order, so the list does not
		// follow later changes to the pages.
		final JList<String> list = new JList<>(pages.stream().map(Page::getTitle).toArray(String[]::new));
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(createButton(langBundle.getString("Save"), SAVE));
		buttons.add(createButton(langBundle.getString("SavePagesDialog.dontSave"), DONT_SAVE));
		buttons.add(createButton(langBundle.getString("Cancel"), CANCEL));
		final JPanel content = new JPanel(new BorderLayout(0, 8));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(new JLabel(message), BorderLayout.NORTH);
		content.add(new JScrollPane(list), BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		pack();
	}

	private JButton createButton(final String text, final int option)
	{
		final JButton button = new JButton(text);
		// The field is written before dispose, so the choice is in place by the time a modal
		// setVisible returns.
		button.addActionListener(e -> {
			userOption = option;
			dispose();
		});
		return button;
	}

	/**
	 * Returns SAVE, DONT_SAVE or CANCEL (also when the dialog was closed).
	 */
	public int getUserOption()
	{
		return userOption;
	}
}
