/*
 * Declares bulk assignment of the people of models: each map goes from a model to the set of users
 * or subscribers to assign, and every call may fail with MTAccessException.
 */
package se.pelrabex.extensions.store;

import java.util.Map;
import java.util.Set;

/**
 * Sets the people of models: maintainers, approvers, reviewers and subscribers.
 */
public interface MTModelStore
{
	void setMaintainers(Map<MTModelHeader, Set<? extends MTUserHeader>> maintainers) throws MTAccessException;

	void setApprovers(Map<MTModelHeader, Set<? extends MTUserHeader>> approvers) throws MTAccessException;

	void setReviewers(Map<MTModelHeader, Set<? extends MTUserHeader>> reviewers) throws MTAccessException;

	/**
	 * Subscribers take a plain Set of MTSubscriber, while the three user roles accept sets of any
	 * MTUserHeader subtype.
	 */
	void setSubscribers(Map<MTModelHeader, Set<MTSubscriber>> subscribers) throws MTAccessException;
}
