/*
 * Shows the colour schemes of the repository that was current when the dialog was built, in a
 * single-selection list, and lets the user create, edit, rename and remove schemes and pick the
 * one in use. Every action that changes the repository ends in reload(). reload() rebuilds the
 * list model from the repository, re-reads the scheme in use and restores the earlier selection.
 * The buttons that act on a selection are enabled by updateButtons() on each selection change and
 * after each reload. A repository failure is shown through ExceptionHandler and leaves the dialog
 * open.
 */
package galvovan.repository.settings;

import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTColorScheme;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.mt.colors.ColorSchemeEditor;
import se.pelrabex.mt.ui.dialog.RemoveDialog;

/**
 * Dialog listing the colour profiles of the open repository: create, edit (ColorSchemeEditor), remove, and choose the
 * one in use (shown in bold).
 */
public class ColorProfilesManager extends JDialog
{
	private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
	/**
	 * Read once at construction, so every action of this dialog goes to this one repository
	 * instance.
	 */
	private final MTRepository repository = ExtensionFramework.getStore().getCurrentRepository();
	private final DefaultListModel<MTColorScheme> schemes = new DefaultListModel<>();
	private final JList<MTColorScheme> list = new JList<>(schemes);
	private final JButton editButton = new JButton(langBundle.getString("ColorProfilesManager.edit"));
	private final JButton renameButton = new JButton(langBundle.getString("ColorProfilesManager.rename"));
	private final JButton removeButton = new JButton(langBundle.getString("Remove"));
	private final JButton useButton = new JButton(langBundle.getString("ColorProfilesManager.use"));
	/**
	 * The scheme drawn in bold by the renderer. reload() sets it from the repository, and use()
	 * sets it only after the repository has accepted the change.
	 */
	private MTColorScheme current;

	public ColorProfilesManager(Frame owner, boolean modal)
	{
		super(owner, modal);
		setTitle(langBundle.getString("Tools:Color_profiles"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean isSelected,
					boolean cellHasFocus)
			{
				// The model holds only MTColorScheme values. Passing the title rather than the
				// scheme to super makes the label show the title text.
				MTColorScheme scheme = (MTColorScheme) value;
				super.getListCellRendererComponent(l, scheme.getTitle(), index, isSelected, cellHasFocus);
				// When no scheme is in use (current null), equals is false and no row is bold.
				if (scheme.equals(current))
				{
					// The super call resets the font to the list font on every call, so the bold
					// style does not carry over to the next row drawn.
					setFont(getFont().deriveFont(Font.BOLD));
				}
				return this;
			}
		});
		list.addListSelectionListener(e -> updateButtons());
		list.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// The first click of a double click has already selected the row; the null check
				// keeps edit() from opening with no scheme.
				if (e.getClickCount() == 2 && list.getSelectedValue() != null)
				{
					edit();
				}
			}
		});

		JButton newButton = new JButton(langBundle.getString("ColorProfilesManager.new"));
		newButton.addActionListener(e -> create());
		editButton.addActionListener(e -> edit());
		renameButton.addActionListener(e -> rename());
		removeButton.addActionListener(e -> remove());
		useButton.addActionListener(e -> use());
		// One column of buttons with 5 px gaps, placed NORTH in a BorderLayout so the buttons keep
		// their preferred height instead of stretching.
		JPanel actions = new JPanel(new GridLayout(0, 1, 0, 5));
		actions.add(newButton);
		actions.add(editButton);
		actions.add(renameButton);
		actions.add(removeButton);
		actions.add(useButton);
		JPanel east = new JPanel(new BorderLayout());
		east.add(actions, BorderLayout.NORTH);
		east.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));

		JButton close = new JButton(langBundle.getString("Close"));
		close.addActionListener(e -> dispose());
		JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		south.add(close);

		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		content.add(new JScrollPane(list), BorderLayout.CENTER);
		content.add(east, BorderLayout.EAST);
		getContentPane().add(content, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);

		// Fills the model once the list and buttons exist; with nothing selected yet, all four
		// selection buttons start disabled.
		reload();
		setSize(450, 350);
	}

	private void reload()
	{
		// Taken before clear(), because clearing the model also drops the selection.
		MTColorScheme selected = list.getSelectedValue();
		schemes.clear();
		// Refreshed before the rows are added, so the renderer marks the right row when they are
		// painted.
		current = repository.getCurrentColorScheme();
		try
		{
			// If getColorSchemes throws, the error is shown and the list stays empty.
			repository.getColorSchemes().forEach(schemes::addElement);
		}
		catch (MTAccessException ex)
		{
			ExceptionHandler.show(ex);
		}
		// Matches the old selection by equals. A scheme that no longer exists, or no earlier
		// selection, leaves nothing selected.
		list.setSelectedValue(selected, true);
		// Called directly so the buttons match the final selection even when no selection event
		// fires.
		updateButtons();
	}

	private void updateButtons()
	{
		boolean selected = list.getSelectedValue() != null;
		editButton.setEnabled(selected);
		renameButton.setEnabled(selected);
		removeButton.setEnabled(selected);
		useButton.setEnabled(selected);
	}

	private void create()
	{
		String title = JOptionPane.showInputDialog(this, langBundle.getString("ColorProfilesManager.newTitle"),
				langBundle.getString("ColorProfilesManager.new"), JOptionPane.QUESTION_MESSAGE);
		// Cancel returns null, and a blank title creates nothing. The title is trimmed, so "
		// Night " becomes "Night".
		if (title == null || title.isBlank())
		{
			return;
		}
		try
		{
			MTColorScheme scheme = repository.createColorScheme(title.trim());
			// Reloads first so the new scheme is in the model, then selects it and opens the
			// editor, letting the user set its colours straight away.
			reload();
			list.setSelectedValue(scheme, true);
			edit();
		}
		catch (MTAccessException ex)
		{
			ExceptionHandler.show(ex);
		}
	}

	private void edit()
	{
		// The editor is modal, so setVisible blocks until it closes. The reload afterwards then
		// picks up any change made in it.
		ColorSchemeEditor editor = new ColorSchemeEditor(this, true, list.getSelectedValue());
		editor.setLocationRelativeTo(this);
		editor.setVisible(true);
		reload();
	}

	private void rename()
	{
		MTColorScheme scheme = list.getSelectedValue();
		// This overload takes an initial value (the current title) and returns Object, hence the
		// toString calls below.
		Object title = JOptionPane.showInputDialog(this, langBundle.getString("ColorProfilesManager.newTitle"),
				langBundle.getString("ColorProfilesManager.rename"), JOptionPane.QUESTION_MESSAGE, null, null, scheme.getTitle());
		if (title == null || title.toString().isBlank())
		{
			return;
		}
		try
		{
			repository.renameColorScheme(scheme, title.toString().trim());
		}
		catch (MTAccessException ex)
		{
			ExceptionHandler.show(ex);
		}
		// Runs even when the rename failed, so the list shows what is actually stored.
		reload();
	}

	private void remove()
	{
		MTColorScheme scheme = list.getSelectedValue();
		// Removal goes ahead only when the dialog returns 1; any other answer leaves the scheme in
		// place.
		if (RemoveDialog.showDialog(this, langBundle.getString("ColorProfilesManager.removeTitle"),
				langBundle.getString("ColorProfilesManager.removeMessage") + " \"" + scheme.getTitle() + "\"?",
				false) != 1)
		{
			return;
		}
		try
		{
			repository.removeColorScheme(scheme);
		}
		catch (MTAccessException ex)
		{
			ExceptionHandler.show(ex);
		}
		// Runs after a failed removal too, bringing the list back in line with the repository.
		reload();
	}

	private void use()
	{
		try
		{
			repository.setCurrentColorScheme(list.getSelectedValue());
			// Changes only after setCurrentColorScheme returned without an exception, so a failure
			// keeps the old bold row.
			current = list.getSelectedValue();
		}
		catch (MTAccessException ex)
		{
			ExceptionHandler.show(ex);
		}
		// No model entry changed, so a repaint is what makes the renderer show the new bold row.
		list.repaint();
	}
}
