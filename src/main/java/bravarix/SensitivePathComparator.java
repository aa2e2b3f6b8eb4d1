/*
 * Orders RepoPath values by always calling RepoPath.compare with case-insensitive matching turned
 * off.
 */
package bravarix;

class SensitivePathComparator extends PathComparator
{
	public int comparePaths(RepoPath left, RepoPath right)
	{
		return RepoPath.compare(left, right, false);
	}

	@Override
	public int compare(RepoPath o1, RepoPath o2)
	{
		return comparePaths(o1, o2);
	}
}
