package se.pelrabex.extensions.type.rule;

import java.util.List;

import se.pelrabex.extensions.store.MTCompleteEdge;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.ModelType;

/**
 * A pluggable set of modelling rules that may refuse operations on models of the types it applies to; registered as a service.
 */
public interface ModelingRules
{
	boolean applyTo(ModelType type);

	/**
	 * Checks whether a relation of the edge type may be used in a model of the type.
	 */
	Result acceptRelation(ModelType type, EdgeType edgeType);

	Result acceptMakingCopiesOf(MTCompleteModel model, List<MTCompleteVertex> vertices, List<MTCompleteEdge> edges);

	/**
	 * The outcome of a rule check: ok, or failed with a message for the user.
	 */
	final class Result
	{
		/**
		 * ok() always returns this one shared instance, whose fail message is null.
		 */
		private static final Result OK = new Result(true, null);

		private final boolean ok;
		private final String failMessage;

		private Result(boolean ok, String failMessage)
		{
			this.ok = ok;
			this.failMessage = failMessage;
		}

		public static Result ok()
		{
			return OK;
		}

		/**
		 * A new failed result each call; fail(null) gives a failure with no message.
		 */
		public static Result fail(String message)
		{
			return new Result(false, message);
		}

		public boolean isOk()
		{
			return ok;
		}

		public String getFailMessage()
		{
			return failMessage;
		}
	}
}
