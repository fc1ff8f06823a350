package se.pelrabex.mt.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static se.pelrabex.mt.settings.Gui.button;
import static se.pelrabex.mt.settings.Gui.find;

import galvovan.AppData;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JSpinner;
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
		SwingUtilities.invokeAndWait(() -> dialog[0] = new ApplicationSettingsDialog((Frame) null, false));
		return dialog[0];
	}

	private static Properties saved() throws Exception
	{
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(new File(AppData.getInstance().getAppDataFolder(), "application.properties")))
		{
			props.load(in);
		}
		return props;
	}

	@Test
	void generalSettingSavedOnCloseIsReadBack() throws Exception
	{
		ApplicationSettingsDialog dialog = open();
		SwingUtilities.invokeAndWait(() ->
		{
			find(dialog, JCheckBox.class, b -> b.getText().equals("Warn about symbols with the same name")).setSelected(false);
			dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
		});
		assertFalse(dialog.isDisplayable());
		assertEquals("false", saved().getProperty("modeling.lookForDuplicates"));
		assertFalse(DuplicateWarningDialog.isLookForDuplicates());
		ApplicationSettingsDialog again = open();
		assertFalse(find(again, JCheckBox.class, b -> b.getText().equals("Warn about symbols with the same name")).isSelected());
	}

	@Test
	void changedProxyWarnsOfRestartAndIsUsedAtStart() throws Exception
	{
		ApplicationSettingsDialog dialog = open();
		SwingUtilities.invokeAndWait(() ->
		{
			button(dialog, "Proxy").doClick();
			find(dialog, JCheckBox.class, b -> true).setSelected(true);
			find(dialog, JTextField.class, f -> f.isEnabled()).setText("proxy.example");
			find(dialog, JSpinner.class, s -> true).setValue(3128);
		});
		SwingUtilities.invokeLater(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
		Gui.dialog("Restart required").dispose();
		Gui.until(() -> !dialog.isDisplayable());
		assertEquals("proxy.example", saved().getProperty("proxy.host"));
		ProxySetup.initialize();
		assertEquals("proxy.example", System.getProperty("https.proxyHost"));
		assertEquals("3128", System.getProperty("http.proxyPort"));
	}

	@Test
	void serverProfilesAddedMovedAndRemovedAreKeptAfterReload() throws Exception
	{
		ApplicationSettingsDialog dialog = open();
		SwingUtilities.invokeAndWait(() -> button(dialog, "Servers").doClick());
		JList<?> list = find(dialog, JList.class, l -> true);
		for (String name : new String[] { "Alpha", "Beta" })
		{
			Gui.clickLater(button(dialog, "New server"));
			Dialog edit = Gui.dialog("New server");
			SwingUtilities.invokeAndWait(() ->
			{
				find(edit, JTextField.class, f -> f.getText().isEmpty()).setText(name);
				find(edit, JTextField.class, f -> f.getText().isEmpty()).setText(name.toLowerCase() + ".example");
				button(edit, "OK").doClick();
			});
			Gui.until(() -> names(list.getModel()).contains(name));
		}
		SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(1));
		SwingUtilities.invokeAndWait(() -> button(dialog, "Move server up").doClick());
		Gui.until(() -> names(list.getModel()).equals(List.of("Beta", "Alpha")));
		SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(1));
		Gui.clickLater(button(dialog, "Remove server"));
		Dialog confirm = Gui.dialog("Remove server");
		SwingUtilities.invokeAndWait(() -> button(confirm, "Remove").doClick());
		Gui.until(() -> names(list.getModel()).equals(List.of("Beta")));
		List<String> reloaded = ServerSettingsManager.getInstance().loadServers().stream().map(Server::getName).collect(Collectors.toList());
		assertEquals(List.of("Beta"), reloaded);
		assertEquals("beta.example", ServerSettingsManager.getInstance().loadServers().iterator().next().getHostname());
	}

	private static List<String> names(ListModel<?> model)
	{
		List<String> result = new ArrayList<>();
		for (int i = 0; i < model.getSize(); i++)
		{
			result.add(((Server) model.getElementAt(i)).getName());
		}
		return result;
	}
}
