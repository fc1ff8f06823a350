/*
 * Runs a stored SQL query and turns each id in its first column into a model, symbol or document
 * header. The query runs once with the caller's parameters. Each id is then looked up by its own
 * query, and ids with no matching row are dropped. The full result is collected before an
 * MTIterator over it is returned, so iterating does no database work.
 */
package se.pelrabex.extensions.store.local;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTDocumentHeader;
import se.pelrabex.extensions.store.MTIterator;
import se.pelrabex.extensions.store.MTList;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTSymbolHeader;

/**
 * A saved list of a local repository: an SQL query whose first column is the id of a document, symbol or model.
 */
class LocalList extends LocalTitled implements MTList
{
	private final LocalRepository repository;
	private final ResultType resultType;
	private final String query;

	LocalList(LocalRepository repository, long id, String title, ResultType resultType, String query)
	{
		super(id, title);
		this.repository = repository;
		this.resultType = resultType;
		this.query = query;
	}

	@Override
	public ResultType getResultType()
	{
		return resultType;
	}

	@Override
	public <T> MTIterator<T> execute(Class<T> resultClass, String[] parameters) throws MTAccessException
	{
		Db db = repository.getDb();
		// The cast spreads the strings as separate query parameters instead of passing one array
		// argument; only column 1 is read.
		List<Long> ids = db.list(query, rs -> rs.getLong(1), (Object[]) parameters);
		List<T> result = new ArrayList<>();
		// Fetched once before the loop and used for every symbol title lookup.
		long lang = repository.languageID(null);
		for (long id : ids)
		{
			Object header;
			if (resultClass == MTModelHeader.class)
			{
				List<MTModelHeader> found = repository.modelHeaders("WHERE m.id = ?", id);
				header = found.isEmpty() ? null : found.get(0);
			}
			else if (resultClass == MTSymbolHeader.class)
			{
				header = db.first("SELECT s.id, " + LocalRepository.titleSql("symbol_title", "symbol_id", "s") + ", s.type_id FROM symbol s WHERE s.id = ?",
					rs -> new LocalSymbolHeader(rs.getLong(1), rs.getString(2), rs.getString(3)), lang, id);
			}
			else if (resultClass == MTDocumentHeader.class)
			{
				header = db.first("SELECT id, title FROM document WHERE id = ?", rs -> new LocalDocumentHeader(rs.getLong(1), rs.getString(2)), id);
			}
			else
			{
				// The exception is raised at the first id, so a query that returns no ids yields
				// an empty iterator even for an unsupported class.
				throw new MTAccessException("A list cannot return " + resultClass.getName());
			}
			// A null header means the id had no row, so nothing is added for it.
			if (header != null)
			{
				result.add(resultClass.cast(header));
			}
		}
		Iterator<T> it = result.iterator();
		return new MTIterator<T>()
		{
			@Override
			public boolean hasNext()
			{
				return it.hasNext();
			}

			@Override
			public T next()
			{
				return it.next();
			}
		};
	}
}
