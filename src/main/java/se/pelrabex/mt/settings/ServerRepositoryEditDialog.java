package se.pelrabex.mt.settings;

import java.awt.Dialog;

import javax.swing.JDialog;

import se.pelrabex.extensions.store.connection.Server;

/**
 * Edits the fields of a server profile in place; on OK it runs the callback, on cancel it calls undoSave().
 */
public class ServerRepositoryEditDialog extends JDialog
{
	/**
	 * What happens after the edit: run() when the user saved, undoSave() when the user cancelled.
	 */
	public interface CallbackRunnable extends Runnable
	{
		void undoSave();
	}

	/**
	 * @param isNew
	 *            if the profile was just created
	 */
	public ServerRepositoryEditDialog(final Dialog parent, final boolean modal, final Server server, final boolean isNew,
			final CallbackRunnable callback)
	{
		super(parent, modal);
		throw new UnsupportedOperationException("issue 6: edit a server profile");
	}
}
