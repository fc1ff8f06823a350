/*
 * Reorders layers in the layer table by drag and drop. A drag exports the index of the single
 * selected layer row. A drop on another layer row walks that layer one row at a time toward the
 * target. At each step the layer is swapped with its neighbour in LayerModel, and the sidebar gets
 * the changed layers with their new z-orders. After dispose() no drag starts and no drop is
 * accepted.
 */
package galvovan.sidebars.layersidebar;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

import se.pelrabex.extensions.store.MTLayerType;

/**
 * Moves a layer to another row of the layer table by drag and drop, one swap with its neighbour at a time, each stored through the sidebar.
 */
public class LayerSidebarTransferHandler extends TransferHandler
{
	/**
	 * The payload is the dragged row index as an Integer.
	 */
	private static final DataFlavor ROW_FLAVOR = new DataFlavor(Integer.class, "Layer row");

	private final JTable table;
	private final LayerSidebar sidebar;
	private final LayerModel model;
	private boolean disposed;

	public LayerSidebarTransferHandler(JTable table, LayerSidebar sidebar, LayerModel model)
	{
		this.table = table;
		this.sidebar = sidebar;
		this.model = model;
	}

	/**
	 * Stops this handler; the sidebar replaces it when its layer model is replaced.
	 */
	public void dispose()
	{
		disposed = true;
	}

	@Override
	public int getSourceActions(JComponent c)
	{
		return MOVE;
	}

	@Override
	protected Transferable createTransferable(JComponent c)
	{
		int row = table.getSelectedRow();
		// Only one selected row that holds a layer can be dragged. The last row (symbols in no
		// layer) gives null from layerTypeAtRow, so it can be neither dragged nor dropped on.
		if (disposed || table.getSelectedRowCount() != 1 || model.layerTypeAtRow(row) == null)
		{
			return null;
		}
		return new RowTransferable(row);
	}

	@Override
	public boolean canImport(TransferSupport support)
	{
		if (disposed || !support.isDrop() || !support.isDataFlavorSupported(ROW_FLAVOR))
		{
			return false;
		}
		int row = ((JTable.DropLocation) support.getDropLocation()).getRow();
		return model.layerTypeAtRow(row) != null;
	}

	@Override
	public boolean importData(TransferSupport support)
	{
		if (!canImport(support))
		{
			return false;
		}
		int to = ((JTable.DropLocation) support.getDropLocation()).getRow();
		int from;
		try
		{
			from = (Integer) support.getTransferable().getTransferData(ROW_FLAVOR);
		}
		catch (UnsupportedFlavorException | IOException ex)
		{
			Logger.getLogger(LayerSidebarTransferHandler.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
		if (from == to || model.layerTypeAtRow(from) == null)
		{
			return false;
		}
		// Step is +1 or -1. Moving from row 1 to row 3 runs moveRow(1, 2) and then moveRow(2, 3),
		// storing each swap.
		for (int row = from, step = to > from ? 1 : -1; row != to; row += step)
		{
			List<MTLayerType> changedTypes = model.moveRow(row, row + step);
			Integer[] zOrders = new Integer[changedTypes.size()];
			for (int i = 0; i < zOrders.length; i++)
			{
				// The row count includes the extra no-layer row, so z-order = layers - 1 - row.
				// With 3 layers (rowCount 4), the top row 0 gets 2 and row 2 gets 0: the top row
				// is front-most.
				zOrders[i] = model.getRowCount() - 2 - model.rowForLayerType(changedTypes.get(i));
			}
			sidebar.switchLayerTypeZOrders(changedTypes, zOrders);
		}
		// Keeps the moved layer selected at its new row.
		table.getSelectionModel().setSelectionInterval(to, to);
		return true;
	}

	/** Carries the dragged row. */
	private static class RowTransferable implements Transferable
	{
		private final Integer row;

		RowTransferable(int row)
		{
			this.row = row;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors()
		{
			return new DataFlavor[] { ROW_FLAVOR };
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			return ROW_FLAVOR.equals(flavor);
		}

		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
		{
			if (!isDataFlavorSupported(flavor))
			{
				throw new UnsupportedFlavorException(flavor);
			}
			return row;
		}
	}
}
