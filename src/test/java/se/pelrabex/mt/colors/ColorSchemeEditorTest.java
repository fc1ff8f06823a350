/*
 * Opens the colour scheme editor the way the colour profiles dialog does, on schemes of one local
 * repository created once for all tests. Each test edits a new scheme through the editor's own
 * widgets on the event thread, closes it with OK or Cancel, and then reads the scheme back from
 * the repository. Pressing OK must store the edited symbol colour and edge line width. Cancelling
 * a changed scheme must ask about unsaved changes, and answering "Don't save" must leave the label
 * colour unset.
 */
package se.pelrabex.mt.colors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static se.pelrabex.mt.settings.Gui.button;
import static se.pelrabex.mt.settings.Gui.find;

import galvovan.AppData;

import java.awt.Color;
import java.awt.Dialog;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTColorScheme;
import se.pelrabex.extensions.store.MTColorTransformer;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.SymbolVariant;
import se.pelrabex.extensions.type.Type;
import se.pelrabex.mt.settings.Gui;

/**
 * The colour scheme editor as the colour profiles dialog opens it, on a scheme of a local repository.
 */
class ColorSchemeEditorTest
{
	/**
	 * Opened once in the setup and shared by both tests, which is why each test creates a scheme
	 * under its own title.
	 */
	private static MTRepository repository;

	@BeforeAll
	static void home() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("galvovan-colors").toString());
		new AppData("test");
		MTStore store = ExtensionFramework.getStore();
		store.openRepository(store.createRepository("Colours"), null);
		repository = store.getCurrentRepository();
	}

	private static ColorSchemeEditor edit(MTColorScheme scheme) throws Exception
	{
		// The array carries the editor out of the event-thread lambda, because a lambda cannot
		// assign a local variable.
		ColorSchemeEditor[] editor = new ColorSchemeEditor[1];
		SwingUtilities.invokeAndWait(() -> editor[0] = new ColorSchemeEditor(new JDialog(), false, scheme));
		return editor[0];
	}

	/**
	 * Selects the list entry whose type ID matches and returns the selected value; if several
	 * entries match, the last one stays selected, and if none matches, the selection is left as it
	 * was.
	 */
	private static Type select(ColorSchemeEditor editor, String id)
	{
		JList<?> list = find(editor, JList.class, l -> true);
		for (int i = 0; i < list.getModel().getSize(); i++)
		{
			if (((Type) list.getModel().getElementAt(i)).getID().equals(id))
			{
				list.setSelectedIndex(i);
			}
		}
		return (Type) list.getSelectedValue();
	}

	private static MTColorScheme reloaded(String title) throws Exception
	{
		// Reads the schemes back from the repository and takes the first one with the title; if
		// none has it, get() throws.
		return repository.getColorSchemes().stream().filter(s -> s.getTitle().equals(title)).findFirst().get();
	}

	@Test
	void editedSchemeIsSavedWithTheNewColours() throws Exception
	{
		ColorSchemeEditor editor = edit(repository.createColorScheme("Bright"));
		Type[] t = new Type[2];
		SwingUtilities.invokeAndWait(() ->
		{
			t[0] = select(editor, "standin.task.task");
			find(editor, ColorTransformerEditor.class, e -> true).setTransformer(new MTColorTransformer(Color.RED));
			t[1] = select(editor, "standin.flow");
			// The combo box with more than three items is taken as the line width chooser for the
			// selected flow type, and 3f is the width the assertion below expects to find saved.
			find(editor, JComboBox.class, c -> c.getItemCount() > 3).setSelectedItem(3f);
			button(editor, "OK").doClick();
		});
		// OK may close the editor after this task returns, so the test waits until the editor is
		// no longer displayable before reading the repository.
		Gui.until(() -> !editor.isDisplayable());
		MTColorScheme saved = reloaded("Bright");
		assertEquals(Color.RED, saved.getTransformer((SymbolVariant) t[0]).getColor());
		assertEquals(3f, saved.getStroke((EdgeType) t[1]).getLineWidth());
	}

	@Test
	void cancelAsksAndDiscardsWhenChanged() throws Exception
	{
		ColorSchemeEditor editor = edit(repository.createColorScheme("Dark"));
		Type[] t = new Type[1];
		SwingUtilities.invokeAndWait(() ->
		{
			t[0] = select(editor, "standin.event.start");
			find(editor, TextColorEditor.class, e -> true).setColor(Color.BLUE);
		});
		// invokeLater leaves the test thread free to wait for the "Unsaved changes" dialog that
		// the click brings up.
		SwingUtilities.invokeLater(button(editor, "Cancel")::doClick);
		Dialog ask = Gui.dialog("Unsaved changes");
		SwingUtilities.invokeAndWait(() -> button(ask, "Don't save").doClick());
		Gui.until(() -> !editor.isDisplayable());
		// Answering "Don't save" must leave the start event's label colour unset in the stored
		// scheme.
		assertNull(reloaded("Dark").getLabelColor((SymbolVariant) t[0]));
	}
}
