/*
 * Guards settings with a reentrant read-write lock: readers share it, a writer holds it alone, and
 * ensureOpen throws unless the calling thread holds one of the two locks.
 */
package bravarix;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class Transaction {
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	public void beginRead() {
		lock.readLock().lock();
	}

	public void endRead() {
		lock.readLock().unlock();
	}

	/**
	 * A thread that holds only the read lock cannot take the write lock, so it would block here.
	 */
	public void beginWrite() {
		lock.writeLock().lock();
	}

	public void endWrite() {
		lock.writeLock().unlock();
	}

	public void ensureOpen() {
		if (lock.getReadHoldCount() == 0 && !lock.isWriteLockedByCurrentThread())
			throw new IllegalStateException("settings accessed outside a transaction");
	}
}
