package se.pelrabex.mt.shell;

import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTCompleteEdge;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTDataObject;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTWorkspace;
import se.pelrabex.extensions.ui.Binder;
import se.pelrabex.extensions.ui.Page;
import se.pelrabex.extensions.ui.Shell;

/**
 * Removes the edges whose ends have lost their symbols from the model of the selected page (closed first, with the
 * save prompt, and opened again), or from every model of the workspace when no model page is selected, and says how
 * many were removed.
 */
public class BrokenEdgesFixer implements Runnable
{
	private final Shell shell;

	public BrokenEdgesFixer(final Shell shell)
	{
		this.shell = shell;
	}

	@Override
	public void run()
	{
		final Binder binder = ExtensionFramework.getService(Binder.class);
		final Page<?> page = binder == null ? null : binder.getSelectedPage();
		// Any other selected page, or no page at all, falls through to fixing the whole workspace.
		if (page != null && page.getContent() instanceof MTModelHeader)
		{
			final MTModelHeader model = (MTModelHeader) page.getContent();
			// The runnable runs once the page has closed; it fixes that single model and opens it
			// again.
			binder.closePage(page, true, () -> {
				fix(List.of(model));
				shell.open(model);
			});
			return;
		}
		final List<MTModelHeader> models = new ArrayList<>();
		try
		{
			for (final MTDataObject o : ExtensionFramework.getStore().getCurrentWorkspace().createQuery().models()
					.selectAll().execute())
			{
				// The query asks for models, so each result is cast to MTModelHeader.
				models.add((MTModelHeader) o);
			}
		}
		catch (final MTAccessException ex)
		{
			ExceptionHandler.show(ex);
			// If the models cannot be listed, nothing is fixed.
			return;
		}
		fix(models);
	}

	private void fix(final List<MTModelHeader> models)
	{
		try
		{
			// The count covers all the given models; an MTAccessException shows the error instead
			// of the count.
			final int removed = removeBrokenEdges(ExtensionFramework.getStore().getCurrentWorkspace(), models);
			JOptionPane.showMessageDialog(shell.getShellFrame(),
					String.format(Babel.getInstance().getLanguageBundle().getString("BrokenEdgesFixer.removed"), removed));
		}
		catch (final MTAccessException ex)
		{
			ExceptionHandler.show(ex);
		}
	}

	/**
	 * Removes the edges of the models that lack an end vertex or whose end vertex lacks its symbol.
	 * 
	 * @return the number of edges removed
	 */
	static int removeBrokenEdges(final MTWorkspace workspace, final List<MTModelHeader> models) throws MTAccessException
	{
		int removed = 0;
		for (final MTModelHeader header : models)
		{
			final MTCompleteModel model = workspace.loadModel(header);
			for (final MTCompleteEdge edge : model.getEdges())
			{
				// An edge is broken when either end is missing or an end has no symbol.
				if (edge.getFrom() == null || edge.getTo() == null || edge.getFrom().getSymbol() == null
						|| edge.getTo().getSymbol() == null)
				{
					model.removeEdge(edge);
					removed++;
				}
			}
		}
		return removed;
	}
}
