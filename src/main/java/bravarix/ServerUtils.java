/*
 * Releases all instance locks first, then shuts down the UI thread.
 */
package bravarix;

public final class ServerUtils
{
	public static void cleanup ()
	{
		InstanceLock.releaseAll ();
		UiThread.shutdown ();
	}
}
