/*
 * Numbers kinds in declaration order through counter: blame 0, origin 1, compare 2, history 3, so
 * getCount returns 4 after initialization.
 */
package bravarix;

public final class PerspectiveKind
{
	private static int counter;

	public static int getCount ()
	{
		return counter;
	}

	public static final int BLAME_PERSPECTIVE = counter++;
	public static final int ORIGIN_PERSPECTIVE = counter++;
	public static final int COMPARE_PERSPECTIVE = counter++;
	public static final int HISTORY_PERSPECTIVE = counter++;
}
