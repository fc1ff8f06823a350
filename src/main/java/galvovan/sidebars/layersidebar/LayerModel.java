package galvovan.sidebars.layersidebar;

import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;

import se.pelrabex.extensions.store.MTLayerType;
import se.pelrabex.extensions.type.ModelType;

/**
 * The layer table of the layer sidebar. It keeps, per model type, the layer types (top row = front-most layer)
 * and their visibility, and shows those of the context model type. Column 0 is the visibility, column 1 the layer;
 * getValueAt(row, 2) also answers the layer. The last row stands for the symbols in no layer.
 */
public class LayerModel extends AbstractTableModel
{
	/**
	 * Rows are kept top-down per model type. The visibility maps are keyed by the same instances.
	 */
	private final Map<ModelType, List<MTLayerType>> layers = new HashMap<>();
	private final Map<ModelType, Map<MTLayerType, TriBoolean>> visibility = new HashMap<>();
	private ModelType context;

	/**
	 * Replaces the layer types of a model type; known layers keep their instance (renamed in this table) and visibility,
	 * new ones get their stored visibility.
	 * The list comes in painting order (back-most first).
	 */
	public void contextChanged(ModelType type, List<MTLayerType> layerTypes)
	{
		// Known instances are reused, so their titles and the keys of the visibility map stay
		// valid. Inserting at 0 reverses the painting order: [A, B, C] back-most first becomes
		// rows [C, B, A].
		List<MTLayerType> known = layers.getOrDefault(type, Collections.emptyList());
		List<MTLayerType> rows = new ArrayList<>();
		for (MTLayerType t : layerTypes)
		{
			rows.add(0, known.contains(t) ? known.get(known.indexOf(t)) : t);
		}
		Map<MTLayerType, TriBoolean> old = visibility.getOrDefault(type, Collections.emptyMap());
		Map<MTLayerType, TriBoolean> states = new HashMap<>();
		for (MTLayerType t : rows)
		{
			// A new layer takes TRUE or FALSE from its stored flag, never TRULSE.
			states.put(t, old.getOrDefault(t, t.isVisible() ? TriBoolean.TRUE : TriBoolean.FALSE));
		}
		layers.put(type, rows);
		visibility.put(type, states);
		// Only the shown type refreshes the table. With no context, equals(null) is false.
		if (type.equals(context))
		{
			fireTableDataChanged();
		}
	}

	/**
	 * Registers a model type the first time one of its models is loaded.
	 *
	 * @return true when the type was known already, so the caller should apply getVisibleTypes(type) to its model
	 */
	public boolean initContext(ModelType type, List<MTLayerType> layerTypes)
	{
		// Checked before contextChanged, which always registers the type.
		boolean known = layers.containsKey(type);
		contextChanged(type, layerTypes);
		return known;
	}

	/**
	 * Sets a layer shown or hidden; a dimmed layer that is shown stays dimmed. Only a change is told to the table.
	 */
	public void setVisibility(MTLayerType type, boolean visible)
	{
		for (Map.Entry<ModelType, Map<MTLayerType, TriBoolean>> e : visibility.entrySet())
		{
			Map<MTLayerType, TriBoolean> states = e.getValue();
			TriBoolean current = states.get(type);
			if (current == null)
			{
				continue;
			}
			// Hiding always gives FALSE. Showing turns FALSE into TRUE and keeps TRULSE.
			TriBoolean state = visible ? (current == TriBoolean.FALSE ? TriBoolean.TRUE : current) : TriBoolean.FALSE;
			states.put(type, state);
			if (state != current && e.getKey().equals(context))
			{
				fireTableCellUpdated(rowForLayerType(type), 0);
			}
		}
	}

	/**
	 * Shows the layers of the given model type, or nothing for null.
	 */
	public void setContext(ModelType type)
	{
		context = type;
		fireTableDataChanged();
	}

	/**
	 * The layer types of a model type that are shown (dimmed or not).
	 */
	public List<MTLayerType> getVisibleTypes(ModelType type)
	{
		List<MTLayerType> result = new ArrayList<>();
		Map<MTLayerType, TriBoolean> states = visibility.getOrDefault(type, Collections.emptyMap());
		for (MTLayerType t : layers.getOrDefault(type, Collections.emptyList()))
		{
			// A dimmed (TRULSE) layer counts as visible.
			if (states.get(t) != TriBoolean.FALSE)
			{
				result.add(t);
			}
		}
		return result;
	}

	public void clearType(ModelType type)
	{
		layers.remove(type);
		visibility.remove(type);
		if (type.equals(context))
		{
			fireTableDataChanged();
		}
	}

	public void clear()
	{
		layers.clear();
		visibility.clear();
		context = null;
		fireTableDataChanged();
	}

	public int rowForLayerType(MTLayerType type)
	{
		// Gives -1 when the layer is not among the context's rows.
		return rows().indexOf(type);
	}

	public MTLayerType layerTypeAtRow(int row)
	{
		List<MTLayerType> rows = rows();
		return row >= 0 && row < rows.size() ? rows.get(row) : null;
	}

	/**
	 * Moves a layer to another row.
	 *
	 * @return the layer types whose row changed, in their new order
	 */
	public List<MTLayerType> moveRow(int from, int to)
	{
		// rows() hands out the stored list, so the move changes it in place. from and to must be
		// layer rows. Example: moveRow(3, 1) returns the layers now at rows 1 to 3.
		List<MTLayerType> rows = rows();
		MTLayerType moved = rows.remove(from);
		rows.add(to, moved);
		int first = Math.min(from, to);
		int last = Math.max(from, to);
		fireTableRowsUpdated(first, last);
		return new ArrayList<>(rows.subList(first, last + 1));
	}

	@Override
	public int getRowCount()
	{
		// The extra row is the "no layer" row; without a context the table is empty.
		return context == null ? 0 : rows().size() + 1;
	}

	@Override
	public int getColumnCount()
	{
		return 2;
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		return column == 0 ? TriBoolean.class : Object.class;
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return row < rows().size();
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		List<MTLayerType> rows = rows();
		if (row >= rows.size())
		{
			return column == 1 ? Babel.getInstance().getLanguageBundle().getString("LayerModel.noLayer") : null;
		}
		MTLayerType type = rows.get(row);
		// Never null here, since layers and visibility are always written together.
		return column == 0 ? visibility.get(context).get(type) : type;
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		MTLayerType type = layerTypeAtRow(row);
		if (type == null)
		{
			return;
		}
		if (column == 0 && value instanceof TriBoolean)
		{
			visibility.get(context).put(type, (TriBoolean) value);
			fireTableCellUpdated(row, 0);
			// Only a change of the shown flag is stored; TRUE to TRULSE changes the table alone.
			if (type.isVisible() != (value != TriBoolean.FALSE))
			{
				type.setVisible(value != TriBoolean.FALSE);
				new SaveWorker(type).execute();
			}
		}
		else if (column == 1 && value instanceof String && !((String) value).isBlank()
				&& !value.equals(type.getTitle()))
		{
			type.setTitle(((String) value).trim());
			fireTableCellUpdated(row, 1);
			new SaveWorker(type).execute();
		}
	}

	private List<MTLayerType> rows()
	{
		List<MTLayerType> rows = context == null ? null : layers.get(context);
		// A fresh, unstored list when there is no context or the type is unknown.
		return rows == null ? new ArrayList<>() : rows;
	}

	/** Saves a renamed, shown or hidden layer type off the EDT. */
	private static class SaveWorker extends SwingWorker<Void, Void>
	{
		private final MTLayerType type;

		SaveWorker(MTLayerType type)
		{
			this.type = type;
		}

		@Override
		protected Void doInBackground() throws Exception
		{
			type.save();
			return null;
		}

		@Override
		protected void done()
		{
			try
			{
				get();
			}
			catch (InterruptedException | ExecutionException ex)
			{
				ExceptionHandler.show(ex);
			}
		}
	}
}
