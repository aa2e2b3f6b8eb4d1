/*
 * Orders RepoPath values. If either path is not absolute, it compares their full path strings
 * through CompareUtil; otherwise it calls RepoPath.compare with case-insensitive matching off.
 */
package bravarix;

class InsensitivePathComparator extends PathComparator
{
	public int comparePaths(RepoPath left, RepoPath right)
	{
		if(!left.isAbsolute() || !right.isAbsolute())
			return CompareUtil.compare(left.getPathString(), right.getPathString());
		else
			return RepoPath.compare(left, right, false);
	}

	@Override
	public int compare(RepoPath o1, RepoPath o2)
	{
		return comparePaths(o1, o2);
	}
}
