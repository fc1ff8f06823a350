/*
 * Keeps one layer type of a model type in memory: its title, z-order, visibility and the ids of
 * the symbol types it groups. The setters change only memory. save() writes the fields and
 * replaces the full set of symbol-type links in one transaction, then fires a change. remove()
 * deletes the links and then the row. Ids are stored as strings, so an id whose type Types cannot
 * resolve is still written on save unless setSymbolTypes replaces the list.
 */
package se.pelrabex.extensions.store.local;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTLayerType;
import se.pelrabex.extensions.type.SymbolType;

/**
 * A layer type of a model type in a local repository.
 */
class LocalLayerType extends LocalObject implements MTLayerType
{
	private final LocalRepository repository;
	private volatile String title;
	private volatile int zOrder;
	private volatile boolean visible;
	/**
	 * Both setters swap in a new list rather than change the old one; the volatile reference lets
	 * other threads see the new list.
	 */
	private volatile List<String> symbolTypeIDs = new ArrayList<>();

	LocalLayerType(LocalRepository repository, long id, String title, int zOrder, boolean visible)
	{
		super(id);
		this.repository = repository;
		this.title = title;
		this.zOrder = zOrder;
		this.visible = visible;
	}

	List<String> getSymbolTypeIDs()
	{
		return symbolTypeIDs;
	}

	void setSymbolTypeIDs(List<String> ids)
	{
		// Copies the list, so later changes to the caller's list do not reach this layer type.
		symbolTypeIDs = new ArrayList<>(ids);
	}

	/** The symbol types of the layer that an installed module provides. */
	@Override
	public Collection<SymbolType> getSymbolTypes()
	{
		List<SymbolType> result = new ArrayList<>();
		for (String id : symbolTypeIDs)
		{
			SymbolType t = Types.symbolType(id);
			// Ids that Types cannot resolve are skipped, so the result can be shorter than the
			// stored id list while those ids stay stored.
			if (t != null)
			{
				result.add(t);
			}
		}
		return result;
	}

	@Override
	public void setSymbolTypes(Collection<SymbolType> symbolTypes)
	{
		List<String> ids = new ArrayList<>();
		for (SymbolType t : symbolTypes)
		{
			ids.add(t.getID());
		}
		symbolTypeIDs = ids;
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	@Override
	public void setTitle(String title)
	{
		this.title = title;
	}

	@Override
	public int getZOrder()
	{
		return zOrder;
	}

	@Override
	public void setZOrder(int zOrder)
	{
		this.zOrder = zOrder;
	}

	@Override
	public boolean isVisible()
	{
		return visible;
	}

	@Override
	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	@Override
	public void save() throws MTAccessException
	{
		Db db = repository.getDb();
		db.transaction(() ->
		{
			db.update("UPDATE layer_type SET title = ?, z_order = ?, visible = ? WHERE id = ?", title, zOrder, visible, getID());
			// All links are deleted first and one row is inserted per list entry, so the table
			// ends up matching the list exactly; an id listed twice is inserted twice.
			db.update("DELETE FROM layer_type_symbol WHERE layer_type_id = ?", getID());
			for (String id : symbolTypeIDs)
			{
				db.update("INSERT INTO layer_type_symbol (layer_type_id, symbol_type_id) VALUES (?, ?)", getID(), id);
			}
		});
		// Runs only after the transaction returns; if it throws, no change is fired.
		repository.getStore().fireChange(this);
	}

	@Override
	public void remove() throws MTAccessException
	{
		Db db = repository.getDb();
		db.transaction(() ->
		{
			// Link rows go before the layer_type row they point to.
			db.update("DELETE FROM layer_type_symbol WHERE layer_type_id = ?", getID());
			db.update("DELETE FROM layer_type WHERE id = ?", getID());
		});
		repository.getStore().fireChange(this);
	}

	@Override
	public String toString()
	{
		return title;
	}
}
