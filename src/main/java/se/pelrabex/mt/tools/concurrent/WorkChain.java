package se.pelrabex.mt.tools.concurrent;

import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

import javax.swing.SwingUtilities;

/**
 * Runs work in the background and sends its result, or its error, to a receiver on the EDT:
 * {@code WorkChain.start().make(work).send(receiver).done()}.
 */
public final class WorkChain
{
	/**
	 * The pool makes threads as needed and reuses idle ones. Daemon threads do not keep the JVM
	 * alive, so unfinished work may stop at exit.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r ->
	{
		final Thread thread = new Thread(r, "WorkChain");
		thread.setDaemon(true);
		return thread;
	});

	private WorkChain()
	{
	}

	public static WorkChain start()
	{
		return new WorkChain();
	}

	public <T> Link<T> make(Callable<T> work)
	{
		return new Link<>(work);
	}

	/**
	 * A piece of work and its receiver.
	 */
	public static final class Link<T>
	{
		private final Callable<T> work;

		/**
		 * Without send(), the work still runs, but its result and error are dropped.
		 */
		private BiConsumer<? super T, Optional<Throwable>> receiver = (result, error) ->
		{
		};

		private Link(Callable<T> work)
		{
			this.work = work;
		}

		/**
		 * Sets the receiver of the result (null on error) and of the error (empty on success).
		 */
		public Link<T> send(BiConsumer<? super T, Optional<Throwable>> receiver)
		{
			// This replaces any earlier receiver. A null receiver fails on the EDT when the result
			// arrives.
			this.receiver = receiver;
			return this;
		}

		/**
		 * Starts the work.
		 */
		public void done()
		{
			EXECUTOR.execute(() ->
			{
				T result = null;
				Throwable error = null;
				try
				{
					// Catching Throwable, including Errors, means the receiver is always called
					// exactly once.
					result = work.call();
				}
				catch (Throwable t)
				{
					error = t;
				}
				final T r = result;
				final Optional<Throwable> e = Optional.ofNullable(error);
				// Delivery is on the EDT. Successful work returning null arrives as (null, empty).
				SwingUtilities.invokeLater(() -> receiver.accept(r, e));
			});
		}
	}
}
