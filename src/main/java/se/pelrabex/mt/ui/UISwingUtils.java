package se.pelrabex.mt.ui;

import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File choosing.
 */
public final class UISwingUtils
{
	/**
	 * Any mode other than SAVE opens.
	 */
	public static final int SAVE = 1;

	/**
	 * Lets the user choose a file to open (mode 0) or to save (mode SAVE), starting in the folder (may be null)
	 * with the name; a saved file gets the first extension when it has none of them. Null when cancelled.
	 */
	public static File selectFile(Frame parent, int mode, File folder, String name, String title,
			String filterDescription, String[] extensions)
	{
		final String[] plain = new String[extensions.length];
		for (int i = 0; i < extensions.length; i++)
		{
			// FileNameExtensionFilter takes extensions without a dot, so ".abc" becomes "abc".
			plain[i] = extensions[i].startsWith(".") ? extensions[i].substring(1) : extensions[i];
		}
		final JFileChooser chooser = new JFileChooser(folder);
		chooser.setDialogTitle(title);
		// The filter rejects an empty extension list, hence the guard.
		if (plain.length > 0)
		{
			chooser.setFileFilter(new FileNameExtensionFilter(filterDescription, plain));
		}
		if (name != null && !name.isEmpty())
		{
			// The name is put in the chooser's current folder, which is the default folder when
			// folder is null.
			chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), name));
		}
		final int result = mode == SAVE ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
		if (result != JFileChooser.APPROVE_OPTION)
		{
			return null;
		}
		File file = chooser.getSelectedFile();
		if (mode == SAVE && plain.length > 0)
		{
			final String lower = file.getName().toLowerCase();
			boolean known = false;
			for (String ext : plain)
			{
				// The match ignores case, so "x.ABC" counts for "abc".
				known |= lower.endsWith("." + ext.toLowerCase());
			}
			if (!known)
			{
				// With extensions {".abc", ".def"}, "diagram" becomes "diagram.abc".
				file = new File(file.getParentFile(), file.getName() + "." + plain[0]);
			}
		}
		return file;
	}
}
