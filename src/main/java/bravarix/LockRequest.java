/*
 * Identifies one lock request by the name of the thread that made it.
 */
package bravarix;

class LockRequest
{
	private final String threadName;

	LockRequest(final String threadName)
	{
		this.threadName = threadName;
	}

	@Override
	public String toString()
	{
		return threadName;
	}
}
