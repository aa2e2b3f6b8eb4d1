/*
 * Serializes access to each repository root. acquire blocks until no other request owns the root's
 * LockState, then opens a new RepositoryHandle; release closes that handle and passes ownership
 * on. The locks map is guarded by its own monitor and each LockState by its own, and where both
 * are held, locks is always taken first. A root's entry is dropped on release or on a failed open
 * once no requests wait for it. openedHandles records where each handle was acquired.
 */
package bravarix;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class PooledRepositoryPool implements RepositoryPool
{
	private static final boolean DEBUG = Settings.getBoolean("repository.pool.debug", false);

	// Constants
	private static final Logger LOG = LoggerFactory.getLogger("bravarix.repository.pool");

	// Variables
	private final Map locks = new HashMap();
	private final Map openedHandles = new HashMap();
	private Set disposedHandles;

	@Override
	@NotNull
	public RepositoryHandle acquire(
			@NotNull final Path rootDir,
			@NotNull final TreeFilterPolicy settings)
	{
		final LockRequest thisRequest = new LockRequest(Thread.currentThread().getName());
		LockState lockState;
		// The request is registered as a waiter while locks is still held. Release only removes
		// entries that have no waiters, so it cannot drop this LockState between the lookup and
		// the registration.
		synchronized (locks)
		{
			lockState = (LockState) locks.get(rootDir);
			if (lockState == null)
			{
				lockState = new LockState();
				locks.put(rootDir, lockState);
			}
			synchronized (lockState)
			{
				lockState.waiters.add(thisRequest);
			}
		}

		synchronized (lockState)
		{
			if (DEBUG)
			{
				LOG.info("REQUEST: " + rootDir + " (" + lockState.waiters + ")", new Exception());
			}
			// notifyAll wakes every waiter, so each one re-checks owner in this loop and only a
			// thread that finds it null takes ownership.
			while (lockState.owner != null)
			{
				Monitor2.waitFor(lockState);
			}

			Assertions.assertTrue(lockState.waiters.remove(thisRequest));
			lockState.owner = thisRequest;
			if (DEBUG)
			{
				LOG.info("LOCK: " + rootDir + " (" + lockState.waiters + ")", new Exception());
			}
		}

		final RepositoryHandle repository;
		try
		{
			repository = openHandle(rootDir, settings);
		}
		catch (RuntimeException | Error e)
		{
			// If opening fails, ownership is given back and the waiters are woken before
			// rethrowing; otherwise no later acquire for this root could proceed.
			synchronized (locks)
			{
				synchronized (lockState)
				{
					lockState.owner = null;
					if (lockState.waiters.isEmpty())
					{
						locks.remove(rootDir);
					}
					lockState.notifyAll();
				}
			}
			throw e;
		}
		synchronized (locks)
		{
			// new Throwable() captures the stack trace of the acquiring call for this handle.
			openedHandles.put(repository, new Throwable());
		}
		return repository;
	}

	@Override
	public void release(@NotNull final RepositoryHandle repository)
	{
		final Path rootDir = repository.getDirectory();

		// The handle is closed before ownership is cleared, so its repository is already closed
		// when the next waiter wakes.
		closeHandle(repository);

		synchronized (locks)
		{
			final LockState lockState = (LockState) locks.get(rootDir);
			// With no lock entry for the root, the release is accepted only when disposedHandles
			// is set and the handle appears in it or in openedHandles; with disposedHandles null,
			// an ActionException is thrown.
			if (lockState == null)
			{
				if (disposedHandles == null)
				{
					throw new ActionException();
				}

				final boolean wasDisposed = disposedHandles.contains(repository);
				final boolean wasOpened = openedHandles.containsKey(repository);
				Assertions.assertTrue(wasDisposed || wasOpened);
				return;
			}

			synchronized (lockState)
			{
				lockState.owner = null;
				if (lockState.waiters.isEmpty())
				{
					locks.remove(rootDir);
				}
				lockState.notifyAll();
				openedHandles.remove(repository);

				if (DEBUG)
				{
					LOG.info("DISPOSE: " + rootDir + " (" + lockState.waiters + ")", new Exception());
				}
			}
		}
	}

	private RepositoryHandle openHandle(
			final Path rootDir,
			@NotNull final TreeFilterPolicy settings)
	{
		return RepositoryHandle.open(rootDir, this, Environment.fs, settings);
	}

	private void closeHandle(final RepositoryHandle repository)
	{
		repository.close();
	}
}
