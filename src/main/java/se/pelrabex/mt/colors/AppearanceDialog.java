package se.pelrabex.mt.colors;

import galvovan.language.Babel;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;

import net.miginfocom.swing.MigLayout;

/**
 * The frame of the appearance editors of the modelling view: editors above a preview, OK and Cancel.
 */
abstract class AppearanceDialog extends JDialog
{
	/**
	 * Built without a scheme, so subclasses must feed it through show(); update() reads the
	 * scheme.
	 */
	protected final ColorTransformerPreview preview = new ColorTransformerPreview(null);

	/**
	 * Stays 0 on Cancel, on closing the window and on Escape; only OK sets 1.
	 */
	private int result;

	AppearanceDialog(final JFrame owner, final boolean modal, final String titleKey)
	{
		super(owner, modal);
		final ResourceBundle bundle = Babel.getInstance().getLanguageBundle();
		setTitle(bundle.getString(titleKey));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setLayout(new MigLayout("wrap 1", "[grow,fill]"));
		final JButton ok = new JButton(bundle.getString("Ok"));
		final JButton cancel = new JButton(bundle.getString("Cancel"));
		ok.addActionListener(e ->
		{
			result = 1;
			dispose();
		});
		cancel.addActionListener(e -> dispose());
		getRootPane().setDefaultButton(ok);
		add(preview);
		add(ok, "split 2, right, tag ok");
		add(cancel, "tag cancel");
	}

	/**
	 * Adds the editor above the preview; the preview follows when the editor fires the property.
	 */
	void addEditor(final Component editor, final String property)
	{
		// The preview, OK and Cancel are always the last three components, so each editor goes
		// just before them and after earlier editors: with 3 components the first editor goes to
		// index 0, the second to index 1.
		add(editor, getContentPane().getComponentCount() - 3);
		// Subclasses should set the editor's start value before this call; a change fired earlier
		// reaches no listener, which is why they call updatePreview() once themselves.
		editor.addPropertyChangeListener(property, e -> updatePreview());
	}

	abstract void updatePreview();

	/**
	 * 1 when the user confirmed with OK, 0 otherwise.
	 */
	public int getResult()
	{
		return result;
	}
}
