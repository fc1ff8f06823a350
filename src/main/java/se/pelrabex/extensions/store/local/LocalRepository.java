/*
 * Serves one open repository database: it reads and writes languages, model headers, layer types,
 * colour schemes, lists, counts and variables through the shared Db, and reports changes of layer
 * types and colour schemes to the store's change listeners. Languages and the current colour
 * scheme are cached in volatile fields. The scheme cache is dropped or replaced whenever a scheme
 * is renamed, removed, saved or made current, so a later read sees the new state. Titles are
 * picked per language by SQL from titleSql, whose language parameter comes from languageID.
 */
package se.pelrabex.extensions.store.local;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTColorScheme;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTLayerType;
import se.pelrabex.extensions.store.MTList;
import se.pelrabex.extensions.store.MTListHeader;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.WorkflowState;
import se.pelrabex.extensions.type.ModelType;

/**
 * The open local repository: its database, languages, layer types, colour schemes and lists.
 */
class LocalRepository extends LocalRepositoryHeader implements MTRepository
{
	/** The prefix of the config names that hold the repository's variables. */
	private static final String VARIABLE = "variable.";

	private final LocalStore store;
	private final Db db;
	/**
	 * Loaded on first use and not reloaded afterwards; null until then.
	 */
	private volatile List<MTLanguage> languages;
	/**
	 * Null means either not loaded yet or no scheme is current; both cases make the next
	 * getCurrentColorScheme read the database.
	 */
	private volatile LocalColorScheme currentScheme;

	LocalRepository(LocalStore store, String id, String name, Db db)
	{
		super(id, name);
		this.store = store;
		this.db = db;
	}

	Db getDb()
	{
		return db;
	}

	LocalStore getStore()
	{
		return store;
	}

	LocalWorkspace loadWorkspace(long id) throws MTAccessException
	{
		LocalWorkspace ws = db.first("SELECT name, locked FROM workspace WHERE id = ?",
			rs -> new LocalWorkspace(this, id, rs.getString(1), rs.getBoolean(2)), id);
		// When no row matches, the null result is turned into an error naming the id.
		if (ws == null)
		{
			throw new MTAccessException("No workspace " + id);
		}
		return ws;
	}

	@Override
	public List<MTLanguage> getLanguages()
	{
		List<MTLanguage> result = languages;
		if (result == null)
		{
			result = Db.unchecked(() -> db.list("SELECT id, iso, name, is_default FROM language ORDER BY id",
				rs -> (MTLanguage) new LocalLanguage(rs.getLong(1), rs.getString(2), rs.getString(3), rs.getBoolean(4))));
			languages = result;
		}
		// A copy is returned so callers cannot change the cached list.
		return new ArrayList<>(result);
	}

	MTLanguage getDefaultLanguage()
	{
		List<MTLanguage> all = getLanguages();
		// The first language flagged as default wins. With none flagged, the first by id is used,
		// and with no languages the result is null. For example, ids 1 and 2 with only 2 flagged
		// give 2.
		return all.stream().filter(MTLanguage::isDefaultLanguage).findFirst().orElse(all.isEmpty() ? null : all.get(0));
	}

	/** The database id of the language, the current language when null. */
	long languageID(MTLanguage language)
	{
		// Lookup order: a LocalLanguage gives its own id, any other language is matched by equals
		// against the loaded ones, and with no match the default language's id is used.
		MTLanguage lang = language == null ? getCurrentLanguage() : language;
		if (lang instanceof LocalLanguage)
		{
			return ((LocalLanguage) lang).getID();
		}
		for (MTLanguage l : getLanguages())
		{
			if (l.equals(lang))
			{
				return ((LocalLanguage) l).getID();
			}
		}
		return ((LocalLanguage) getDefaultLanguage()).getID();
	}

	MTLanguage getCurrentLanguage()
	{
		MTLanguage current = store.getCurrentLanguage();
		// Falls back to the repository's default language when the store has no current language.
		return current == null ? getDefaultLanguage() : current;
	}

	/** SQL for a title in the current language (one parameter: its id), else in the default language, else an empty string. */
	static String titleSql(String table, String column, String ownerAlias)
	{
		// Example: titleSql("model_title", "model_id", "m") takes the model's title in the given
		// language, else its title in the language flagged default, else '', so the title column
		// is never null.
		return "COALESCE((SELECT t.title FROM " + table + " t WHERE t." + column + " = " + ownerAlias + ".id AND t.language_id = ?), "
			+ "(SELECT t.title FROM " + table + " t JOIN language l ON l.id = t.language_id WHERE t." + column + " = " + ownerAlias
			+ ".id AND l.is_default), '')";
	}

	/** Lists model headers; the SQL selects from "model m" and takes the current language id as its first parameter. */
	List<MTModelHeader> modelHeaders(String where, Object... params) throws MTAccessException
	{
		// The language id goes first because the title subquery's placeholder comes before any
		// placeholder in where. For where "WHERE m.workspace_id = ?" and params (7), the array is
		// [language id, 7].
		Object[] all = new Object[params.length + 1];
		all[0] = languageID(null);
		System.arraycopy(params, 0, all, 1, params.length);
		return db.list("SELECT m.id, " + titleSql("model_title", "model_id", "m") + ", m.type_id, m.prefix, m.workflow_state FROM model m "
			+ where, rs -> (MTModelHeader) new LocalModelHeader(rs.getLong(1), rs.getString(2), rs.getString(3), rs.getString(4),
				WorkflowState.valueOf(rs.getString(5))), all);
	}

	@Override
	public List<MTLayerType> getLayerTypes(ModelType modelType) throws MTAccessException
	{
		return layerTypes(modelType.getID());
	}

	List<MTLayerType> layerTypes(String modelTypeID) throws MTAccessException
	{
		// Sorted by z_order, with id breaking ties so the order stays stable.
		List<MTLayerType> result = db.list("SELECT id, title, z_order, visible FROM layer_type WHERE model_type_id = ? ORDER BY z_order, id",
			rs -> (MTLayerType) new LocalLayerType(this, rs.getLong(1), rs.getString(2), rs.getInt(3), rs.getBoolean(4)),
			modelTypeID);
		// One extra query per layer type loads the symbol type ids it may hold.
		for (MTLayerType t : result)
		{
			((LocalLayerType) t).setSymbolTypeIDs(db.list("SELECT symbol_type_id FROM layer_type_symbol WHERE layer_type_id = ?",
				rs -> rs.getString(1), t.getID()));
		}
		return result;
	}

	@Override
	public MTLayerType createLayerType(ModelType modelType, String title) throws MTAccessException
	{
		// The new layer goes above the others. With no layer of this model type it gets 0; with
		// layers at 0 and 3 it gets 4.
		int z = (int) db.count("SELECT COALESCE(MAX(z_order) + 1, 0) FROM layer_type WHERE model_type_id = ?", modelType.getID());
		long id = db.insert("INSERT INTO layer_type (model_type_id, title, z_order) VALUES (?, ?, ?)", modelType.getID(), title, z);
		// The object is built with visible set to true, without reading the row back.
		LocalLayerType created = new LocalLayerType(this, id, title, z, true);
		store.fireChange(created);
		return created;
	}

	@Override
	public List<MTColorScheme> getColorSchemes() throws MTAccessException
	{
		List<Long> ids = db.list("SELECT id FROM color_scheme ORDER BY id", rs -> rs.getLong(1));
		List<MTColorScheme> result = new ArrayList<>();
		for (long id : ids)
		{
			result.add(LocalColorScheme.load(this, id));
		}
		return result;
	}

	@Override
	public MTColorScheme createColorScheme(String title) throws MTAccessException
	{
		return LocalColorScheme.load(this, db.insert("INSERT INTO color_scheme (title) VALUES (?)", title));
	}

	@Override
	public void removeColorScheme(MTColorScheme scheme) throws MTAccessException
	{
		db.transaction(() ->
		{
			// Entries are deleted before the scheme itself, so none is left behind for a removed
			// scheme.
			db.update("DELETE FROM color_scheme_entry WHERE scheme_id = ?", scheme.getID());
			db.update("DELETE FROM color_scheme WHERE id = ?", scheme.getID());
		});
		// Dropping the cache makes the next getCurrentColorScheme read the database, where the
		// removed scheme is gone.
		if (scheme.equals(currentScheme))
		{
			currentScheme = null;
		}
		store.fireChange(scheme);
	}

	@Override
	public void renameColorScheme(MTColorScheme scheme, String title) throws MTAccessException
	{
		db.update("UPDATE color_scheme SET title = ? WHERE id = ?", title, scheme.getID());
		// Reset so that the next read loads the scheme with its new title.
		if (scheme.equals(currentScheme))
		{
			currentScheme = null;
		}
		store.fireChange(scheme);
	}

	/** The scheme marked current, or null when there is none. */
	@Override
	public MTColorScheme getCurrentColorScheme()
	{
		LocalColorScheme scheme = currentScheme;
		if (scheme == null)
		{
			scheme = Db.unchecked(() ->
			{
				Long id = db.first("SELECT id FROM color_scheme WHERE is_current", rs -> rs.getLong(1));
				return id == null ? null : LocalColorScheme.load(this, id);
			});
			currentScheme = scheme;
		}
		return scheme;
	}

	@Override
	public void setCurrentColorScheme(MTColorScheme scheme) throws MTAccessException
	{
		db.transaction(() ->
		{
			// Every flag is cleared first, so at most one scheme stays current, and none when
			// scheme is null.
			db.update("UPDATE color_scheme SET is_current = FALSE");
			if (scheme != null)
			{
				db.update("UPDATE color_scheme SET is_current = TRUE WHERE id = ?", scheme.getID());
			}
		});
		// The scheme is reloaded by id so the cache holds a LocalColorScheme with its stored
		// values; listeners get null when no scheme is chosen.
		currentScheme = scheme == null ? null : LocalColorScheme.load(this, scheme.getID());
		store.fireChange(currentScheme);
	}

	void schemeSaved(LocalColorScheme scheme)
	{
		// Only the cached current scheme is swapped for the saved copy; for any other scheme the
		// change is just fired.
		if (scheme.equals(currentScheme))
		{
			currentScheme = scheme;
		}
		store.fireChange(scheme);
	}

	@Override
	public List<MTList> findListsFor(String symbolTypeID) throws MTAccessException
	{
		return db.list("SELECT id, title, result_type, query FROM list WHERE symbol_type_id = ?",
			rs -> (MTList) new LocalList(this, rs.getLong(1), rs.getString(2), MTListHeader.ResultType.valueOf(rs.getString(3)), rs.getString(4)),
			symbolTypeID);
	}

	@Override
	public int findSymbolCount()
	{
		return Db.unchecked(() -> (int) db.count("SELECT COUNT(*) FROM symbol"));
	}

	@Override
	public int findModelCount()
	{
		return Db.unchecked(() -> (int) db.count("SELECT COUNT(*) FROM model"));
	}

	@Override
	public Map<String, String> getVariables() throws MTAccessException
	{
		Map<String, String> variables = new TreeMap<>();
		// The row mapper fills the map as a side effect, and the list from db.list is dropped. For
		// example, "variable.author" becomes key "author", and the TreeMap keeps the keys sorted.
		db.list("SELECT name, val FROM config WHERE name LIKE 'variable.%'",
			rs -> variables.put(rs.getString(1).substring(VARIABLE.length()), rs.getString(2)));
		return variables;
	}

	@Override
	public void setVariable(String name, String value) throws MTAccessException
	{
		// H2's MERGE with KEY (name) updates the row of that name, or inserts it when there is
		// none.
		db.update("MERGE INTO config (name, val) KEY (name) VALUES (?, ?)", VARIABLE + name, value);
	}

	@Override
	public void removeVariable(String name) throws MTAccessException
	{
		db.update("DELETE FROM config WHERE name = ?", VARIABLE + name);
	}

	String getConfig(String name) throws MTAccessException
	{
		return db.first("SELECT val FROM config WHERE name = ?", rs -> rs.getString(1), name);
	}
}
