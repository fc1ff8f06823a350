/*
 * Provides a toolbar action that, when fired, opens a popup menu below the invoking component with
 * three ways to share the controller's current model: as an image, a Word report or a PDF report.
 * Picking an entry builds a FileSharer for the shell frame and the store's current language, shows
 * the wait cursor and runs the matching FileSharer method on a SwingWorker thread; done() then
 * hides the cursor and reports any failure.
 */
package se.pelrabex.mt.shell.modeling.impl;

import galvovan.Application;
import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.SwingWorker;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.mt.osgi.ShellImpl;
import se.pelrabex.mt.shell.FileSharer;

/**
 * The Share button of the modelling toolbar: its menu shares the page's model as an image, a Word report or a PDF report through FileSharer.
 */
class ShareAction extends AbstractAction
{
	/**
	 * Read once, at class initialization, so the texts come from the bundle that is current at
	 * that moment.
	 */
	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

	private final DefaultModelingController controller;
	private final ShellImpl shell;

	ShareAction(DefaultModelingController controller, ShellImpl shell)
	{
		super(langBundle.getString("ShareAction.share"));
		putValue(SHORT_DESCRIPTION, langBundle.getString("ShareAction.share"));
		this.controller = controller;
		this.shell = shell;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		JPopupMenu menu = new JPopupMenu();
		menu.add(langBundle.getString("ShareAction.image")).addActionListener(a -> share(FileSharer::shareImage));
		menu.add(langBundle.getString("ShareAction.word")).addActionListener(a -> share(FileSharer::shareWordReport));
		menu.add(langBundle.getString("ShareAction.pdf")).addActionListener(a -> share(FileSharer::sharePDFReport));
		// The event source must be a Component, or the cast fails; the menu opens at the invoker's
		// bottom-left corner.
		Component invoker = (Component) e.getSource();
		menu.show(invoker, 0, invoker.getHeight());
	}

	private void share(Job job)
	{
		// The sharer and the model are taken on the event thread before the worker starts, so the
		// background job never reaches into the controller.
		FileSharer sharer = new FileSharer(shell.getShellFrame(), ExtensionFramework.getStore().getCurrentLanguage());
		MTCompleteModel model = controller.getModel().getModelData();
		Application.displayWaitCursor();
		new SwingWorker<Void, Void>()
		{
			@Override
			protected Void doInBackground() throws Exception
			{
				job.run(sharer, model);
				return null;
			}

			@Override
			protected void done()
			{
				// The cursor is hidden before get(), so it is restored whether the job succeeded
				// or threw.
				Application.hideWaitCursor();
				try
				{
					get();
				}
				catch (Exception ex)
				{
					// get() rethrows a failure of the job wrapped in an ExecutionException, and
					// that wrapper is what gets shown.
					ExceptionHandler.show(ex);
				}
			}
		}.execute();
	}

	/**
	 * A FileSharer job.
	 */
	private interface Job
	{
		/**
		 * Lets the three FileSharer method references, which may throw IOException, be passed
		 * around as one type.
		 */
		void run(FileSharer sharer, MTCompleteModel model) throws IOException;
	}
}
