/*
 * Abstract base for RepoPath comparators that holds the two shared instances; the package-private
 * constructor keeps subclasses inside this package.
 */
package bravarix;

import java.util.Comparator;

public abstract class PathComparator implements Comparator<RepoPath>
{
	public static final PathComparator SENSITIVE = new SensitivePathComparator();
	public static final PathComparator INSENSITIVE = new InsensitivePathComparator();

	PathComparator()
	{
	}
}
