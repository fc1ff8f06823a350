/*
 * Holds one symbol of a local repository in memory: its type, variant, prefix, revision lock,
 * titles and translated flags per language id, and attributes, all filled by load() from the
 * symbol, symbol_title and attribute tables. The setters change only memory, except setAttribute,
 * which writes its row at once. save() writes the rest through write() inside a transaction and
 * then fires a change on the store; LocalVertex.write also calls write() within its own
 * transaction. The maps are guarded by this object's monitor, and the scalar fields are volatile
 * so they can be read without the lock.
 */
package se.pelrabex.extensions.store.local;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTCompleteSymbol;
import se.pelrabex.extensions.store.MTEditState;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTUser;
import se.pelrabex.extensions.type.SymbolVariant;

/**
 * A loaded symbol of a local repository; edits are kept in memory until save().
 */
class LocalSymbol extends LocalSymbolHeader implements MTCompleteSymbol
{
	/**
	 * Attribute whose value, when present, must be a decimal model id, since
	 * findParticipatesInModels parses it with Long.valueOf.
	 */
	static final String HOME_MODEL = "homeModel";
	private final LocalWorkspace workspace;
	private volatile String variantID;
	private volatile String prefix;
	private volatile boolean revisionLocked;
	/**
	 * Keyed by the language id that the repository gives for a language; guarded by this.
	 */
	private final Map<Long, String> titles = new HashMap<>();
	/**
	 * A language with no entry counts as translated, both here and when write() stores the titles.
	 */
	private final Map<Long, Boolean> translated = new HashMap<>();
	private final Map<String, String> attributes = new HashMap<>();

	private LocalSymbol(LocalWorkspace workspace, long id)
	{
		// The type id starts null and is set by load() from the row; getTitle is overridden, so
		// the header's title is never used.
		super(id, null, null);
		this.workspace = workspace;
	}

	/** Loads the symbols whose ids the SQL selects (one column). */
	static Map<Long, LocalSymbol> load(LocalWorkspace workspace, String idSql, Object... params) throws MTAccessException
	{
		// Runs three queries that each embed idSql as a subquery and bind the same params, so
		// params must match idSql's placeholders alone. The first query builds the symbols in row
		// order; the title and attribute queries then attach their rows to those symbols by id, so
		// they must run after it. Example: loadSymbol passes "SELECT CAST(? AS BIGINT)" with one
		// id and gets a map of zero or one entry.
		Db db = workspace.getRepository().getDb();
		Map<Long, LocalSymbol> result = new LinkedHashMap<>();
		db.list("SELECT s.id, s.type_id, s.variant_id, s.prefix, s.revision_locked "
			+ "FROM symbol s WHERE s.id IN (" + idSql + ")", rs ->
		{
			LocalSymbol s = new LocalSymbol(workspace, rs.getLong(1));
			s.typeID = rs.getString(2);
			s.variantID = rs.getString(3);
			s.prefix = rs.getString(4);
			s.revisionLocked = rs.getBoolean(5);
			result.put(s.getID(), s);
			return s;
		}, params);
		db.list("SELECT symbol_id, language_id, title, translated FROM symbol_title WHERE symbol_id IN (" + idSql + ")", rs ->
		{
			LocalSymbol s = result.get(rs.getLong(1));
			s.titles.put(rs.getLong(2), rs.getString(3));
			s.translated.put(rs.getLong(2), rs.getBoolean(4));
			return s;
		}, params);
		db.list("SELECT owner_id, name, val FROM attribute WHERE owner_kind = 'symbol' AND owner_id IN (" + idSql + ")", rs ->
		{
			LocalSymbol s = result.get(rs.getLong(1));
			s.attributes.put(rs.getString(2), rs.getString(3));
			return s;
		}, params);
		return result;
	}

	private LocalRepository repository()
	{
		return workspace.getRepository();
	}

	String getVariantID()
	{
		return variantID;
	}

	@Override
	public void setVariant(SymbolVariant variant)
	{
		// Also switches the symbol's type to the variant's type.
		setTypeAndVariant(variant.getType().getID(), variant.getID());
	}

	void setTypeAndVariant(String typeID, String variantID)
	{
		this.typeID = typeID;
		this.variantID = variantID;
	}

	@Override
	public boolean hasBreakdowns()
	{
		// Wrapped in Db.unchecked because this method declares no checked exception; true when at
		// least one model has this symbol as its parent symbol.
		return Db.unchecked(() -> repository().getDb().count("SELECT COUNT(*) FROM model WHERE parent_symbol_id = ?", getID()) > 0);
	}

	void setRevisionLocked(boolean locked)
	{
		revisionLocked = locked;
	}

	@Override
	public String getTitle()
	{
		// Falls back to the default language only when the current title is empty; with no default
		// language the result is "".
		String title = getRawTitle();
		if (title.isEmpty())
		{
			MTLanguage def = repository().getDefaultLanguage();
			title = def == null ? "" : getRawTitle(def);
		}
		return title;
	}

	@Override
	public String getRawTitle()
	{
		return getRawTitle(null);
	}

	@Override
	public synchronized String getRawTitle(MTLanguage language)
	{
		String title = titles.get(repository().languageID(language));
		return title == null ? "" : title;
	}

	@Override
	public synchronized void setTitle(MTLanguage language, String title)
	{
		// A null title is stored as "", so write() never inserts a null title.
		titles.put(repository().languageID(language), title == null ? "" : title);
	}

	@Override
	public synchronized boolean isTranslated()
	{
		long lang = repository().languageID(null);
		// In the default language this is always true; otherwise the current language needs a
		// title, and its flag must not be false.
		return repository().getCurrentLanguage().isDefaultLanguage() || (titles.containsKey(lang) && translated.getOrDefault(lang, true));
	}

	@Override
	public synchronized boolean isTranslated(MTLanguage language)
	{
		return translated.getOrDefault(repository().languageID(language), true);
	}

	@Override
	public synchronized void setTranslated(MTLanguage language, boolean value)
	{
		translated.put(repository().languageID(language), value);
	}

	@Override
	public SymbolVariant getVariant()
	{
		return Types.variant(getType(), variantID);
	}

	@Override
	public String getPrefix()
	{
		return prefix;
	}

	@Override
	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}

	@Override
	public boolean isRevisionLocked()
	{
		return revisionLocked;
	}

	@Override
	public MTEditState getEditState()
	{
		// Read-only comes from either the symbol's revision lock or the workspace lock.
		return new MTEditState(true, revisionLocked, workspace.isLocked());
	}

	@Override
	public boolean canUserRead(MTUser user)
	{
		return user != null;
	}

	@Override
	public boolean canUserWrite(MTUser user)
	{
		return user != null && user.isAdmin();
	}

	@Override
	public Collection<MTModelHeader> findBreakdownHeaders()
	{
		return Db.unchecked(() -> repository().modelHeaders("WHERE m.parent_symbol_id = ?", getID()));
	}

	/** The models that use the symbol; the value is true for its home model: the one its attribute homeModel names, else the one where it was placed first. */
	@Override
	public Map<MTModelHeader, Boolean> findParticipatesInModels()
	{
		return Db.unchecked(() ->
		{
			// Home is the id in the homeModel attribute, else the model of the symbol's lowest-id
			// vertex. Example: vertices with ids 3 in model 7 and 5 in model 9, and no attribute,
			// give home 7 and the map {7: true, 9: false}.
			List<MTModelHeader> models = repository().modelHeaders("WHERE m.id IN (SELECT model_id FROM vertex WHERE symbol_id = ?)", getID());
			String homeModel = getAttributes().get(HOME_MODEL);
			Long home = homeModel != null ? Long.valueOf(homeModel)
				: repository().getDb().first("SELECT model_id FROM vertex WHERE symbol_id = ? ORDER BY id LIMIT 1", rs -> rs.getLong(1), getID());
			Map<MTModelHeader, Boolean> result = new LinkedHashMap<>();
			for (MTModelHeader m : models)
			{
				result.put(m, home != null && m.getID() == home);
			}
			return result;
		});
	}

	@Override
	public synchronized Map<String, String> getAttributes()
	{
		// A copy, so callers can read it outside the lock and cannot change the symbol's map.
		return new HashMap<>(attributes);
	}

	@Override
	public void setAttribute(String name, String value) throws MTAccessException
	{
		// The row is written first, outside any transaction here; memory changes only if that
		// write succeeds, and a null value removes the attribute.
		LocalModel.writeAttribute(repository().getDb(), "symbol", getID(), name, value);
		synchronized (this)
		{
			if (value == null)
			{
				attributes.remove(name);
			}
			else
			{
				attributes.put(name, value);
			}
		}
	}

	@Override
	public void save() throws MTAccessException
	{
		Db db = repository().getDb();
		// The change event fires only after the transaction returns, so a failed write raises no
		// event.
		db.transaction(() -> write(db));
		repository().getStore().fireChange(this);
	}

	/** Writes the symbol and its titles (its revision lock changes only with the workflow); the caller holds a transaction. */
	void write(Db db) throws MTAccessException
	{
		// Snapshots the maps under the lock so that the database calls below run without holding
		// the monitor.
		Map<Long, String> t;
		Map<Long, Boolean> tr;
		synchronized (this)
		{
			t = new HashMap<>(titles);
			tr = new HashMap<>(translated);
		}
		// The revision_locked column is not written here; it changes through the workspace's
		// workflow and revision statements.
		db.update("UPDATE symbol SET type_id = ?, variant_id = ?, prefix = ? WHERE id = ?", typeID, variantID, prefix, getID());
		// All title rows are deleted and then reinserted from the snapshot, so the table matches
		// the map exactly.
		db.update("DELETE FROM symbol_title WHERE symbol_id = ?", getID());
		for (Map.Entry<Long, String> e : t.entrySet())
		{
			db.update("INSERT INTO symbol_title (symbol_id, language_id, title, translated) VALUES (?, ?, ?, ?)", getID(), e.getKey(), e.getValue(),
				tr.getOrDefault(e.getKey(), true));
		}
	}
}
