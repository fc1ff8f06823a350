/*
 * Keeps static per-model totals of how long each model page has been the binder's selected page.
 * track registers a listener that calls select on every selection or close. select charges the
 * time since the last call to the previous model, then starts the clock for the new page if its
 * content is a model header. showDialog flushes the running stretch through select and shows a
 * snapshot. Both select and the snapshot are synchronized on the class.
 */
package galvovan.persistence;

import galvovan.Application;
import galvovan.language.Babel;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.ui.Binder;
import se.pelrabex.extensions.ui.BinderAdapter;
import se.pelrabex.extensions.ui.BinderEvent;
import se.pelrabex.extensions.ui.Page;

/**
 * Dialog of the time tracker (keyboard-only action TRACK_TIME): the time each model has been the selected page of the
 * main window in this session.
 */
public final class TimeTrackerDialog
{
	/**
	 * LinkedHashMap keeps the models in the order they were first charged.
	 */
	private static final Map<MTModelHeader, Long> TIMES = new LinkedHashMap<>();

	private static MTModelHeader current;

	private static long since;

	private TimeTrackerDialog()
	{
	}

	/**
	 * Starts counting the time of the model pages selected in the binder.
	 */
	public static void track(final Binder binder)
	{
		binder.addBinderListener(new BinderAdapter()
		{
			@Override
			public void pageSelected(final BinderEvent evt)
			{
				select(binder.getSelectedPage());
			}

			@Override
			public void pageClosed(final BinderEvent evt)
			{
				// After a close, whatever page the binder now selects becomes current; if it
				// returns null, the clock stops.
				select(binder.getSelectedPage());
			}
		});
	}

	static synchronized void select(final Page<?> page)
	{
		final long now = System.currentTimeMillis();
		if (current != null)
		{
			// For example, a model selected at 10,000 ms and left at 25,000 ms gains 15,000 ms.
			TIMES.merge(current, now - since, Long::sum);
		}
		// Pages without model content, such as the start page, are charged to no model.
		current = page != null && page.getContent() instanceof MTModelHeader ? (MTModelHeader) page.getContent() : null;
		since = now;
	}

	public static void showDialog()
	{
		final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
		final Object[][] rows;
		synchronized (TimeTrackerDialog.class)
		{
			// select restarts the current stretch, so the table includes the time up to now. When
			// no model is current, select(null) only resets since.
			select(current == null ? null : Application.getMainFrame().getBinder().getSelectedPage());
			// Duration.toString gives a form like "PT1M5.5S"; dropping "PT" and lower-casing shows
			// "1m5.5s".
			rows = TIMES.entrySet().stream().map(e -> new Object[] { e.getKey().getTitle(),
				Duration.ofMillis(e.getValue()).toString().substring(2).toLowerCase() }).toArray(Object[][]::new);
		}
		final JTable table = new JTable(rows, new Object[] { langBundle.getString("ContextMenu.model"),
			langBundle.getString("TimeTrackerDialog.time") });
		// Disabling the table makes it read-only.
		table.setEnabled(false);
		JOptionPane.showMessageDialog(Application.getMainFrame(), new JScrollPane(table),
				langBundle.getString("TimeTrackerDialog.title"), JOptionPane.PLAIN_MESSAGE);
	}
}
