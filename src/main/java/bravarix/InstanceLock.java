/*
 * Holds an exclusive file lock on one path through java.nio. Locks taken by any instance are kept
 * in one static list so the channels stay open, and releaseAll closes them all at once. The held
 * flag records that this instance once succeeded.
 */
package bravarix;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class InstanceLock
{
	/**
	 * Shared by all instances and guarded by its own monitor. Closing a lock's channel would
	 * release the lock, so the channels are kept here.
	 */
	private static final List<FileLock> heldLocks = new ArrayList<> ();

	private final Path path;
	/**
	 * Volatile so that isReady sees the success of a lock taken on another thread.
	 */
	private volatile boolean held;

	public InstanceLock (@NotNull Path path)
	{
		this.path = path;
	}

	public boolean isReady ()
	{
		return held;
	}

	@NotNull
	public Path getExcludedPath ()
	{
		return path;
	}

	public boolean tryLock (boolean createDirectories)
	{
		return tryLock (createDirectories, false);
	}

	/**
	 * Behaves exactly like tryLock(boolean): a single attempt without waiting.
	 */
	public boolean tryAcquire (boolean createDirectories)
	{
		return tryLock (createDirectories, false);
	}

	public boolean acquire (boolean createDirectories)
	{
		return tryLock (createDirectories, true);
	}

	public boolean tryLock (boolean createDirectories, boolean wait)
	{
		// With wait, there are up to 20 attempts with Monitor2.sleep(0.1) between them; without
		// wait, there is one.
		for (int attempt = 0; attempt < (wait ? 20 : 1); attempt++)
		{
			if (attempt > 0)
				Monitor2.sleep (0.1);
			if (lockOnce (createDirectories))
				return true;
		}
		return false;
	}

	private boolean lockOnce (boolean createDirectories)
	{
		FileChannel channel = null;
		try
		{
			if (createDirectories)
				Files.createDirectories (path.toAbsolutePath ().getParent ());
			channel = FileChannel.open (path, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
			// A null result means another process holds the lock. A lock already held in this JVM
			// raises OverlappingFileLockException instead, and the catch below turns that into
			// false.
			FileLock lock = channel.tryLock ();
			if (lock == null)
			{
				channel.close ();
				return false;
			}
			synchronized (heldLocks)
			{
				heldLocks.add (lock);
			}
			held = true;
			return true;
		}
		catch (IOException | OverlappingFileLockException ex)
		{
			if (channel != null)
			{
				try
				{
					channel.close ();
				}
				catch (IOException ignored)
				{
				}
			}
			return false;
		}
	}

	static void releaseAll ()
	{
		synchronized (heldLocks)
		{
			for (FileLock lock : heldLocks)
			{
				try
				{
					lock.channel ().close ();
				}
				catch (IOException ignored)
				{
				}
			}
			heldLocks.clear ();
		}
	}
}
