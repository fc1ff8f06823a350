/*
 * Drives the settings dialog through its own buttons and checks what lands in
 * application.properties and what the rest of the application reads back. All tests share one
 * temporary home folder set in home(), so AppData's folder and the properties file live there.
 * Each test builds its own dialog on the event thread with open(), changes a page with the Gui
 * helpers, and closes it. Actions that raise a further dialog are posted with invokeLater, so the
 * test thread can wait for that dialog and answer it.
 */
package se.pelrabex.mt.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.pelrabex.mt.settings.Gui.button;
import static se.pelrabex.mt.settings.Gui.find;

import galvovan.AppData;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.pelrabex.extensions.store.connection.Server;
import se.pelrabex.mt.proxy.ProxySetup;
import se.pelrabex.mt.shell.modeling.impl.DuplicateWarningDialog;

/**
 * The settings dialog as the repository manager opens it: pages saved on close, the restart warning, server profiles.
 */
class ApplicationSettingsDialogTest
{
	@BeforeAll
	static void home() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("galvovan-settings").toString());
		new AppData("test");
	}

	private static ApplicationSettingsDialog open() throws Exception
	{
		ApplicationSettingsDialog[] dialog = new ApplicationSettingsDialog[1];
		// Created on the event thread; the array carries the dialog out of the lambda.
		SwingUtilities.invokeAndWait(() -> dialog[0] = new ApplicationSettingsDialog((Frame) null, false));
		return dialog[0];
	}

	private static String saved() throws Exception
	{
		return Files.readString(new File(AppData.getInstance().getAppDataFolder(), "application.properties").toPath());
	}

	@Test
	void generalSettingSavedOnCloseIsReadBack() throws Exception
	{
		ApplicationSettingsDialog dialog = open();
		SwingUtilities.invokeAndWait(() ->
		{
			// Unticks and closes in one event-thread task, so the close saves the changed value.
			find(dialog, JCheckBox.class, b -> b.getText().startsWith("Warn about symbols")).setSelected(false);
			button(dialog, "Close").doClick();
		});
		assertTrue(saved().contains("modeling.lookForDuplicates=false"));
		assertFalse(DuplicateWarningDialog.isLookForDuplicates());
	}

	@Test
	@SuppressWarnings("unchecked")
	void closeBoxKeepsTheDialogOpenWhileAPageVetoesSaving() throws Exception
	{
		ApplicationSettingsDialog dialog = open();
		// panels is private, so reflection adds a page whose vetoSave always refuses.
		Field panels = ApplicationSettingsDialog.class.getDeclaredField("panels");
		panels.setAccessible(true);
		SwingUtilities.invokeAndWait(() ->
		{
			try
			{
				((List<SettingsPanel>) panels.get(dialog)).add(new SettingsPanel(dialog)
				{
					@Override
					public void initButtonAction(Action action)
					{
					}

					@Override
					public boolean vetoSave()
					{
						return true;
					}
				});
			}
			catch (IllegalAccessException ex)
			{
				throw new IllegalStateException(ex);
			}
			// A close-box event, not the Close button, so the window-closing path is the one that
			// must honor the veto.
			dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
		});
		assertTrue(dialog.isDisplayable());
		// The vetoed dialog stays open, so it is disposed here.
		SwingUtilities.invokeAndWait(dialog::dispose);
	}

	@Test
	void changedProxyWarnsOfRestartAndIsUsedAtStart() throws Exception
	{
		ApplicationSettingsDialog dialog = open();
		SwingUtilities.invokeAndWait(() ->
		{
			button(dialog, "Proxy").doClick();
			// Ticking the box comes first; the first enabled text field after that takes the host.
			find(dialog, JCheckBox.class, b -> true).setSelected(true);
			find(dialog, JTextField.class, f -> f.isEnabled()).setText("proxy.example");
		});
		// Posted without waiting, since closing raises the restart warning that the test waits for
		// and dismisses.
		SwingUtilities.invokeLater(button(dialog, "Close")::doClick);
		Gui.dialog("Restart required").dispose();
		assertTrue(saved().contains("proxy.host=proxy.example"));
		ProxySetup.initialize();
		// initialize reads the saved host and sets the https proxy property from it.
		assertEquals("proxy.example", System.getProperty("https.proxyHost"));
	}

	@Test
	void serverProfilesAddedMovedAndRemovedAreKeptAfterReload() throws Exception
	{
		ApplicationSettingsDialog dialog = open();
		SwingUtilities.invokeAndWait(() -> button(dialog, "Servers").doClick());
		JList<?> list = find(dialog, JList.class, l -> true);
		for (String name : new String[] { "Alpha", "Beta" })
		{
			SwingUtilities.invokeLater(button(dialog, "New server")::doClick);
			Dialog edit = Gui.dialog("New server");
			SwingUtilities.invokeAndWait(() ->
			{
				// Both lines use the same test: once the name fills the first empty field, the
				// next empty one takes the hostname, giving Alpha with alpha.example.
				find(edit, JTextField.class, f -> f.getText().isEmpty()).setText(name);
				find(edit, JTextField.class, f -> f.getText().isEmpty()).setText(name.toLowerCase() + ".example");
				button(edit, "OK").doClick();
			});
			Gui.until(() -> names(list.getModel()).contains(name));
		}
		SwingUtilities.invokeAndWait(() ->
		{
			// Index 1 is Beta, added second; moving it up gives Beta, Alpha.
			list.setSelectedIndex(1);
			button(dialog, "Move server up").doClick();
		});
		Gui.until(() -> names(list.getModel()).equals(List.of("Beta", "Alpha")));
		// Index 1 is now Alpha, the server removed next.
		SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(1));
		SwingUtilities.invokeLater(button(dialog, "Remove server")::doClick);
		Dialog confirm = Gui.dialog("Remove server");
		SwingUtilities.invokeAndWait(() -> button(confirm, "Remove").doClick());
		Gui.until(() -> names(list.getModel()).equals(List.of("Beta")));
		Server reloaded = ServerSettingsManager.getInstance().loadServers().iterator().next();
		// Name, host and count are joined into one string, so one assertion checks that only Beta
		// at beta.example survived the reload.
		assertEquals("Beta beta.example 1", reloaded.getName() + " " + reloaded.getHostname() + " " + ServerSettingsManager.getInstance().loadServers().size());
	}

	private static List<String> names(ListModel<?> m)
	{
		return IntStream.range(0, m.getSize()).mapToObj(i -> ((Server) m.getElementAt(i)).getName()).collect(Collectors.toList());
	}
}
