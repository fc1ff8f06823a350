/*
 * Represents an open workspace of a local repository and runs its reads and writes against the
 * repository's database. Each changing method first refuses when the workspace is locked and then
 * fires a change on the store after writing; writes of several statements run in one transaction.
 * Creating models and symbols also checks the demo licence limits. Lists come back as headers
 * sorted by title ignoring case, while loadModel and loadSymbol build full objects.
 */
package se.pelrabex.extensions.store.local;

import galvovan.language.Babel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.activation.Activation;
import se.pelrabex.extensions.activation.DemoActivation;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteSymbol;
import se.pelrabex.extensions.store.MTDataObject;
import se.pelrabex.extensions.store.MTEdgeHeader;
import se.pelrabex.extensions.store.MTModel;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTRevisionOperation;
import se.pelrabex.extensions.store.MTSymbol;
import se.pelrabex.extensions.store.MTSymbolHeader;
import se.pelrabex.extensions.store.MTWorkspace;
import se.pelrabex.extensions.store.WorkflowState;
import se.pelrabex.extensions.store.query.MTQuery;
import se.pelrabex.extensions.store.query.MTQueryBuilder;
import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.extensions.type.SymbolType;

/**
 * The open workspace of a local repository: creates, lists and loads its models and symbols.
 */
class LocalWorkspace extends LocalWorkspaceHeader implements MTWorkspace
{
	private final LocalRepository repository;
	/**
	 * Fixed when the workspace is opened; a locked workspace can still be listed and loaded.
	 */
	private final boolean locked;

	LocalWorkspace(LocalRepository repository, long id, String name, boolean locked)
	{
		super(id, name);
		this.repository = repository;
		this.locked = locked;
	}

	LocalRepository getRepository()
	{
		return repository;
	}

	private Db db()
	{
		return repository.getDb();
	}

	@Override
	public boolean isLocked()
	{
		return locked;
	}

	private void checkWritable() throws MTAccessException
	{
		if (locked)
		{
			throw new MTAccessException("The workspace " + getName() + " is locked");
		}
	}

	private static Activation activation()
	{
		Activation activation = ExtensionFramework.getService(Activation.class);
		// With no registered Activation service the demo licence applies, and so do its limits.
		return activation == null ? new DemoActivation() : activation;
	}

	/** Refuses, with the licence's restriction message, when the repository would hold more models or symbols than the licence allows. */
	static void checkLimits(Db db, int newModels, int newSymbols) throws MTAccessException
	{
		Activation activation = activation();
		ResourceBundle bundle = Babel.getInstance().getLanguageBundle();
		// Counts the whole repository, not just this workspace. Example: with a limit of 10 and 10
		// models stored, adding 1 gives 11 and is refused; with 9 stored it is allowed. For a
		// non-demo licence the counts are skipped.
		if (activation.isDemoLicense() && db.count("SELECT COUNT(*) FROM model") + newModels > activation.getModelLimits())
		{
			throw new MTAccessException(String.format(bundle.getString("Demo_license_model.message"), activation.getModelLimits()));
		}
		if (activation.isDemoLicense() && db.count("SELECT COUNT(*) FROM symbol") + newSymbols > activation.getSymbolLimits())
		{
			throw new MTAccessException(String.format(bundle.getString("Demo_license_symbol.message"), activation.getSymbolLimits()));
		}
	}

	@Override
	public MTQueryBuilder createQuery()
	{
		return new MTQueryBuilder()
		{
			// Starts false, so a builder lists models unless symbols() is called.
			private boolean symbols;

			@Override
			public MTQueryBuilder models()
			{
				symbols = false;
				return this;
			}

			@Override
			public MTQueryBuilder symbols()
			{
				symbols = true;
				return this;
			}

			@Override
			public MTQuery selectAll()
			{
				// Captured when selectAll is called, so later models() or symbols() calls do not
				// change a query already built; each run of the query reads again.
				boolean s = symbols;
				return () -> new ArrayList<MTDataObject>(s ? symbolHeaders() : modelHeaders());
			}
		};
	}

	List<MTModelHeader> modelHeaders() throws MTAccessException
	{
		List<MTModelHeader> result = repository.modelHeaders("WHERE m.workspace_id = ?", getID());
		result.sort((a, b) -> a.getTitle().compareToIgnoreCase(b.getTitle()));
		return result;
	}

	List<MTSymbolHeader> symbolHeaders() throws MTAccessException
	{
		// The first bound value is the current language id used by the title subquery, and the
		// second is the workspace id.
		List<MTSymbolHeader> result = db().list("SELECT s.id, " + LocalRepository.titleSql("symbol_title", "symbol_id", "s")
			+ ", s.type_id FROM symbol s WHERE s.workspace_id = ?", rs -> (MTSymbolHeader) new LocalSymbolHeader(rs.getLong(1), rs.getString(2),
				rs.getString(3)), repository.languageID(null), getID());
		result.sort((a, b) -> a.getTitle().compareToIgnoreCase(b.getTitle()));
		return result;
	}

	@Override
	public MTModel createModel(ModelType type, String title, MTDataObject parentOrNull) throws MTAccessException
	{
		checkWritable();
		checkLimits(db(), 1, 0);
		// Only symbol and edge headers become parents; any other object or null leaves both
		// columns null.
		Long parentSymbol = parentOrNull instanceof MTSymbolHeader ? parentOrNull.getID() : null;
		Long parentEdge = parentOrNull instanceof MTEdgeHeader ? parentOrNull.getID() : null;
		// A one-element array lets the transaction lambda hand back the generated id.
		long[] id = new long[1];
		db().transaction(() ->
		{
			id[0] = db().insert("INSERT INTO model (workspace_id, type_id, parent_symbol_id, parent_edge_id) VALUES (?, ?, ?, ?)",
				getID(), type.getID(), parentSymbol, parentEdge);
			// The title is stored only for the current language.
			db().update("INSERT INTO model_title (model_id, language_id, title) VALUES (?, ?, ?)", id[0], repository.languageID(null), title);
		});
		MTModel created = new LocalModelHeader(id[0], title, type.getID(), null, WorkflowState.DRAFT);
		repository.getStore().fireChange(created);
		return created;
	}

	@Override
	public void setParent(MTModelHeader model, MTDataObject parentOrNull) throws MTAccessException
	{
		checkWritable();
		// Both columns are always set, so giving a symbol parent clears any edge parent, and null
		// clears both.
		db().update("UPDATE model SET parent_symbol_id = ?, parent_edge_id = ? WHERE id = ?", parentOrNull instanceof MTSymbolHeader ? parentOrNull.getID() : null,
			parentOrNull instanceof MTEdgeHeader ? parentOrNull.getID() : null, model.getID());
		repository.getStore().fireChange(model);
	}

	@Override
	public void setPrefix(MTModelHeader model, String prefix) throws MTAccessException
	{
		checkWritable();
		db().update("UPDATE model SET prefix = ? WHERE id = ?", prefix, model.getID());
		repository.getStore().fireChange(model);
	}

	@Override
	public MTCompleteModel loadModel(MTModelHeader model) throws MTAccessException
	{
		return LocalModel.load(this, model.getID());
	}

	/** Sets the state; approving a model locks the revisions of its symbols. */
	@Override
	public void setWorkflowState(MTModelHeader model, WorkflowState state) throws MTAccessException
	{
		checkWritable();
		Db db = db();
		db.transaction(() ->
		{
			db.update("UPDATE model SET workflow_state = ? WHERE id = ?", state.name(), model.getID());
			if (state == WorkflowState.APPROVED)
			{
				// Locks every symbol placed in the model; only a revision operation unlocks them
				// again.
				db.update("UPDATE symbol SET revision_locked = TRUE WHERE id IN (SELECT symbol_id FROM vertex WHERE model_id = ?)", model.getID());
			}
		});
		repository.getStore().fireChange(model);
	}

	@Override
	public MTSymbol createSymbol(SymbolType type, String title) throws MTAccessException
	{
		checkWritable();
		checkLimits(db(), 0, 1);
		long[] id = new long[1];
		db().transaction(() ->
		{
			id[0] = db().insert("INSERT INTO symbol (workspace_id, type_id) VALUES (?, ?)", getID(), type.getID());
			// A null title is stored as ""; the returned header also turns null into "".
			db().update("INSERT INTO symbol_title (symbol_id, language_id, title) VALUES (?, ?, ?)", id[0], repository.languageID(null),
				title == null ? "" : title);
		});
		MTSymbol created = new LocalSymbolHeader(id[0], title, type.getID());
		repository.getStore().fireChange(created);
		return created;
	}

	@Override
	public MTCompleteSymbol loadSymbol(long id) throws MTAccessException
	{
		// Returns an entry only if the symbol row exists, so an unknown id gets a null here and
		// then the exception.
		MTCompleteSymbol symbol = LocalSymbol.load(this, "SELECT CAST(? AS BIGINT)", id).get(id);
		if (symbol == null)
		{
			throw new MTAccessException("No symbol " + id);
		}
		return symbol;
	}

	/** The models that are not editable and use the symbol. */
	List<MTModelHeader> lockedModelsOf(long symbolID) throws MTAccessException
	{
		// Every workflow state other than these four counts as locked.
		return repository.modelHeaders("WHERE m.id IN (SELECT model_id FROM vertex WHERE symbol_id = ?) AND m.workflow_state NOT IN "
			+ "('DRAFT', 'NEW', 'EDITABLE', 'UNDER_REVISION')", symbolID);
	}

	@Override
	public MTRevisionOperation createRevisionOperation(MTCompleteSymbol symbol) throws MTAccessException
	{
		checkWritable();
		// The affected models are found once, when the operation is created, and not again when it
		// is performed.
		List<MTModelHeader> models = lockedModelsOf(symbol.getID());
		return new MTRevisionOperation()
		{
			@Override
			public Collection<?> getModels()
			{
				return models;
			}

			/** Unlocks the symbol and makes the models editable, recording the comment. */
			@Override
			public void performOperation(String comment) throws MTAccessException
			{
				Db db = db();
				db.transaction(() ->
				{
					// Unlocks the symbol, sets each model to EDITABLE and records a revision row
					// for each of them with the same comment, all in one transaction.
					db.update("UPDATE symbol SET revision_locked = FALSE WHERE id = ?", symbol.getID());
					db.update("INSERT INTO revision (object_kind, object_id, comment) VALUES ('symbol', ?, ?)", symbol.getID(), comment);
					for (MTModelHeader m : models)
					{
						db.update("UPDATE model SET workflow_state = 'EDITABLE' WHERE id = ?", m.getID());
						db.update("INSERT INTO revision (object_kind, object_id, comment) VALUES ('model', ?, ?)", m.getID(), comment);
					}
				});
				// Keeps a loaded symbol in memory in step with the database; other implementations
				// keep their old lock flag.
				if (symbol instanceof LocalSymbol)
				{
					((LocalSymbol) symbol).setRevisionLocked(false);
				}
				// Events fire only after the transaction has finished.
				repository.getStore().fireChange(symbol);
				for (MTModelHeader m : models)
				{
					repository.getStore().fireChange(m);
				}
			}
		};
	}
}
