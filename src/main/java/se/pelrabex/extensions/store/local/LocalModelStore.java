/*
 * Stores who maintains, approves, reviews and subscribes to each model of the open repository, as
 * rows of the model_person table keyed by model id and role. Each setter replaces the rows of one
 * role for each model in its map: it deletes them and inserts one row per given person name, all
 * in one transaction. Models missing from the map keep their rows, and an empty set clears that
 * role for its model.
 */
package se.pelrabex.extensions.store.local;

import java.util.Map;
import java.util.Set;

import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTModelStore;
import se.pelrabex.extensions.store.MTSubscriber;
import se.pelrabex.extensions.store.MTUserHeader;

/**
 * Sets the people of models in the open local repository.
 */
class LocalModelStore implements MTModelStore
{
	/**
	 * The repository is looked up on each call, so this object works on whichever repository is
	 * open at that moment.
	 */
	private final LocalStore store;

	LocalModelStore(LocalStore store)
	{
		this.store = store;
	}

	@Override
	public void setMaintainers(Map<MTModelHeader, Set<? extends MTUserHeader>> maintainers) throws MTAccessException
	{
		set("MAINTAINER", maintainers);
	}

	@Override
	public void setApprovers(Map<MTModelHeader, Set<? extends MTUserHeader>> approvers) throws MTAccessException
	{
		set("APPROVER", approvers);
	}

	@Override
	public void setReviewers(Map<MTModelHeader, Set<? extends MTUserHeader>> reviewers) throws MTAccessException
	{
		set("REVIEWER", reviewers);
	}

	@Override
	public void setSubscribers(Map<MTModelHeader, Set<MTSubscriber>> subscribers) throws MTAccessException
	{
		// Subscribers go through the same replace-per-model steps as set, with the role written
		// into the SQL.
		Db db = store.requireRepository().getDb();
		db.transaction(() ->
		{
			for (Map.Entry<MTModelHeader, Set<MTSubscriber>> e : subscribers.entrySet())
			{
				db.update("DELETE FROM model_person WHERE model_id = ? AND role = 'SUBSCRIBER'", e.getKey().getID());
				for (MTSubscriber s : e.getValue())
				{
					db.update("INSERT INTO model_person (model_id, role, name) VALUES (?, 'SUBSCRIBER', ?)", e.getKey().getID(), s.getName());
				}
			}
		});
	}

	private void set(String role, Map<MTModelHeader, Set<? extends MTUserHeader>> people) throws MTAccessException
	{
		Db db = store.requireRepository().getDb();
		db.transaction(() ->
		{
			for (Map.Entry<MTModelHeader, Set<? extends MTUserHeader>> e : people.entrySet())
			{
				db.update("DELETE FROM model_person WHERE model_id = ? AND role = ?", e.getKey().getID(), role);
				for (MTUserHeader u : e.getValue())
				{
					db.update("INSERT INTO model_person (model_id, role, name) VALUES (?, ?, ?)", e.getKey().getID(), role, u.getName());
				}
			}
		});
	}
}
