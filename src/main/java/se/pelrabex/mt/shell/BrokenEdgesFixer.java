package se.pelrabex.mt.shell;

import se.pelrabex.extensions.ui.Shell;

/**
 * Repairs the edges of the open model whose ends have lost their symbols.
 */
public class BrokenEdgesFixer implements Runnable
{
	public BrokenEdgesFixer(final Shell shell)
	{
	}

	@Override
	public void run()
	{
		throw new UnsupportedOperationException("issue 7: repair broken edges");
	}
}
