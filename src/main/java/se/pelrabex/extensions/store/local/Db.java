/*
 * Wraps one JDBC connection with helpers that bind positional parameters, run queries, updates,
 * inserts and raw statements, and turn each SQLException into an MTAccessException with the same
 * message. The methods that use the connection are synchronized on the Db, so calls from different
 * threads are serialized and a transaction holds the lock for its whole body, while calls made
 * from inside it re-enter the same lock. first and count build on list; unchecked lets code that
 * may not throw checked exceptions read through it.
 */
package se.pelrabex.extensions.store.local;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import se.pelrabex.extensions.store.MTAccessException;

/**
 * Small JDBC helpers over the connection of one repository database.
 */
final class Db
{
	/** Reads one row of a result set. */
	interface Row<T>
	{
		T read(ResultSet rs) throws SQLException;
	}

	private final Connection connection;

	Db(Connection connection)
	{
		this.connection = connection;
	}

	Connection getConnection()
	{
		return connection;
	}

	/**
	 * Reads every row with the given reader into a new list; try-with-resources closes the
	 * statement and result set even when a row read fails. An empty result gives an empty list.
	 */
	synchronized <T> List<T> list(String sql, Row<T> row, Object... params) throws MTAccessException
	{
		try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery())
		{
			List<T> result = new ArrayList<>();
			while (rs.next())
			{
				result.add(row.read(rs));
			}
			return result;
		}
		catch (SQLException ex)
		{
			throw new MTAccessException(ex.getMessage(), ex);
		}
	}

	<T> T first(String sql, Row<T> row, Object... params) throws MTAccessException
	{
		List<T> result = list(sql, row, params);
		// The whole result is read and only its first element returned, so a query meant for one
		// row should limit itself; no row gives null.
		return result.isEmpty() ? null : result.get(0);
	}

	long count(String sql, Object... params) throws MTAccessException
	{
		Long n = first(sql, rs -> rs.getLong(1), params);
		// No row counts as 0; for a query such as SELECT COUNT(*) the value comes from column 1 of
		// the single row.
		return n == null ? 0 : n;
	}

	synchronized int update(String sql, Object... params) throws MTAccessException
	{
		try (PreparedStatement ps = prepare(sql, params))
		{
			// Returns the number of rows the statement changed.
			return ps.executeUpdate();
		}
		catch (SQLException ex)
		{
			throw new MTAccessException(ex.getMessage(), ex);
		}
	}

	synchronized long insert(String sql, Object... params) throws MTAccessException
	{
		try (PreparedStatement ps = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS))
		{
			bind(ps, params);
			ps.executeUpdate();
			try (ResultSet rs = ps.getGeneratedKeys())
			{
				// The first column of the first generated-key row is taken as the new id; if the
				// driver returns no key row, getLong fails and the SQLException becomes an
				// MTAccessException.
				rs.next();
				return rs.getLong(1);
			}
		}
		catch (SQLException ex)
		{
			throw new MTAccessException(ex.getMessage(), ex);
		}
	}

	synchronized void execute(String sql) throws MTAccessException
	{
		try (Statement st = connection.createStatement())
		{
			st.execute(sql);
		}
		catch (SQLException ex)
		{
			throw new MTAccessException(ex.getMessage(), ex);
		}
	}

	/** Runs the work in one transaction. */
	synchronized void transaction(Work work) throws MTAccessException
	{
		try
		{
			// Turning auto-commit off makes all statements of the work one unit; the finally block
			// turns it back on so later single statements commit on their own again.
			connection.setAutoCommit(false);
			try
			{
				work.run();
				connection.commit();
			}
			catch (MTAccessException | RuntimeException ex)
			{
				// Any MTAccessException or runtime exception from the work undoes all its changes
				// and is then rethrown unchanged.
				connection.rollback();
				throw ex;
			}
			finally
			{
				connection.setAutoCommit(true);
			}
		}
		catch (SQLException ex)
		{
			// SQL failures of setAutoCommit, commit or rollback end up here as MTAccessException.
			throw new MTAccessException(ex.getMessage(), ex);
		}
	}

	/** Work done in a transaction. */
	interface Work
	{
		void run() throws MTAccessException;
	}

	/** Runs the read, throwing an MTAccessException as an IllegalStateException. */
	static <T> T unchecked(Read<T> read)
	{
		try
		{
			return read.get();
		}
		catch (MTAccessException ex)
		{
			// The read can then run where checked exceptions are not allowed, such as interface
			// methods without a throws clause; the original exception stays as the cause.
			throw new IllegalStateException(ex.getMessage(), ex);
		}
	}

	/** A read that may fail. */
	interface Read<T>
	{
		T get() throws MTAccessException;
	}

	private PreparedStatement prepare(String sql, Object... params) throws SQLException
	{
		PreparedStatement ps = connection.prepareStatement(sql);
		bind(ps, params);
		return ps;
	}

	private static void bind(PreparedStatement ps, Object... params) throws SQLException
	{
		for (int i = 0; i < params.length; i++)
		{
			// JDBC parameters are numbered from 1, so params[0] binds to the first question mark.
			ps.setObject(i + 1, params[i]);
		}
	}
}
