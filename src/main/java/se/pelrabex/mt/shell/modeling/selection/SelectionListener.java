package se.pelrabex.mt.shell.modeling.selection;

import java.util.EventListener;

/**
 * Receives the changes of a {@link SelectionModel}.
 */
public interface SelectionListener extends EventListener
{
	/**
	 * DefaultSelectionModel calls this once per commit, so a batch of changes gives one call.
	 */
	void selectionChanged(SelectionEvent evt);
}
