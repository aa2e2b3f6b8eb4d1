/*
 * Represents a repository path in one of two forms: a chain of nodes linked by parent references
 * down to ROOT and marked with FLAG_ABSOLUTE, or a node holding its whole slash-led path string.
 * Nodes appended with appendChild under an absolute node join the chain, while of, parse and
 * multi-segment child produce string-backed nodes whose parent is found by re-parsing the string.
 * Hashing, equality and ordering agree across both forms, so a chain for /a/b and a parsed "/a/b"
 * hash alike, are equal and compare as 0. Two settings, read once at class load, turn on counting
 * of the slower string-based operations.
 */
package bravarix;

import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import com.miratra.io.PathUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepoPath
{
	//----------------------------------------------------------------------
	private static final boolean measureExpensive = Settings.getBoolean("core.fspath.measureExpensive", false);
	/**
	 * reportExpensive has an effect only when measureExpensive is also on; see recordOp.
	 */
	private static final boolean reportExpensive = Settings.getBoolean("core.fspath.reportExpensive", false);

	/* Constants */
	public static final RepoPath ROOT = new RepoPath(null, "", "/", 0);
	/**
	 * Set on ROOT and on every node appended under an absolute node; nodes made by parse, other
	 * than ROOT, and their appended children never carry it.
	 */
	private static final int FLAG_ABSOLUTE = 1;

	/* State */
	private static volatile int opCount;
	// Declared after ROOT, so the consistency checks are skipped while ROOT is created
	private static boolean checksEnabled = true;

	/* Implementation */

	//----------------------------------------------------------------------
	private final RepoPath parent;
	/**
	 * parent is null for ROOT and for parsed nodes; name is the last segment and is empty only for
	 * ROOT.
	 */
	private final String name;
	/**
	 * Number of segments below ROOT: ROOT is 0 and /a/b is 2.
	 */
	private final short depth;
	/**
	 * Full slash-led path. It is null for chain nodes other than ROOT, whose string joinPath
	 * rebuilds from the chain on each request.
	 */
	@Nullable
	private final String path;
	private byte flags;
	/**
	 * Cached hash, where -1 means not yet computed; hashCode maps a computed -1 to 0 so the
	 * sentinel stays free.
	 */
	private int hash;

	//----------------------------------------------------------------------
	@NotNull
	public static RepoPath of(@NotNull String string)
	{
		// Strips one leading and one trailing slash, then adds back a single leading one. So
		// of("a/b/") and of("/a/b") both parse "/a/b", and of("") or of("/") give ROOT.
		return parse("/" + normalize(string));
	}

	//----------------------------------------------------------------------
	public static int compare(@NotNull RepoPath left, @NotNull RepoPath right, boolean caseInsensitive)
	{
		// When both paths are chains, the order is worked out from the nodes without building
		// strings.
		if(left.hasFlag(FLAG_ABSOLUTE) && right.hasFlag(FLAG_ABSOLUTE))
		{
			boolean prefixLeft = false;
			boolean prefixRight = false;

			// Lifts the deeper path to the other's depth and notes which side was cut. For /a/b
			// against /a, it compares /a with /a and then returns 1 because the left side was
			// longer.
			while(left.depth>right.depth)
			{
				left = left.parent;
				prefixLeft = true;
			}

			while(right.depth>left.depth)
			{
				right = right.parent;
				prefixRight = true;
			}

			int compareResult = compareFrom(left, right, caseInsensitive);

			if(compareResult!=0)
				return compareResult;
			else if(prefixLeft)
				return 1;
			else if(prefixRight)
				return -1;
			else
				return 0;
		}
		else
		{
			// Any pair that is not two chains falls back to comparing strings, and recordOp counts
			// it.
			recordOp();

			// Turning every slash into a space, after adding a trailing one, makes the separator
			// sort below characters such as '.' or '-'. This matches the node-wise order: /a/b
			// becomes " a b " and sorts before /a.b, as it does in the chain branch.
			String l = (left.getPathString() + "/").replace('/', ' ');
			String r = (right.getPathString() + "/").replace('/', ' ');

			return caseInsensitive ? CaseInsensitiveComparator.compareIgnoreCase(l, r) : l.compareTo(r);
		}
	}

	//----------------------------------------------------------------------
	@NotNull
	public static Path realPathIn(@NotNull Path base, @NotNull RepoPath path) throws IOException
	{
		// Hands PathUtils the root-less string, which has no leading slash and is empty for ROOT.
		return PathUtils.resolvePath(base, path.getRelativeString());
	}

	//----------------------------------------------------------------------
	@Nullable
	public static Path tryRelativize(@NotNull Path base, @NotNull RepoPath path)
	{
		return PathUtils.resolvePathOrNull(base, path.getRelativeString());
	}

	//----------------------------------------------------------------------
	@NotNull
	public static Path resolveIn(@NotNull Path base, @NotNull RepoPath path)
	{
		try
		{
			// Resolving the root-less string keeps base as the parent; ROOT gives an empty string
			// and so base itself.
			return base.resolve(path.getRelativeString());
		}
		catch(InvalidPathException e)
		{
			throw new ActionException(e);
		}
	}

	//----------------------------------------------------------------------
	private RepoPath(@Nullable RepoPath parent, @NotNull String name, @Nullable String path, int depth)
	{
		this.hash = -1;
		// The checks state the shape rules: exactly one of parent and path is given, depth is one
		// more than the parent's, names carry no slash, and only depth 0 has an empty name and the
		// path "/".
		if(checksEnabled)
		{
			Assertions.check(depth>=0 && depth<Short.MAX_VALUE);
			Assertions.check(parent!=null ^ path!=null);
			Assertions.check(parent==null || parent.depth+1==depth);
			Assertions.check(name.indexOf('/')<0);
			Assertions.check(parent==null || path==null || path.length()>0);
			Assertions.check(parent==null || path==null || (parent.formatPath(true) + "/" + name).equals(path));
			Assertions.check(path==null || path.contains("//")==false);
			Assertions.check(path==null || (path.startsWith("/")));
			Assertions.check((depth==0) == (name.length()==0));
			Assertions.check((depth==0) == Objects.equals(path, "/"));
			Assertions.check(depth!=0 || parent==null);
		}

		// A node becomes absolute only by inheriting the flag from its parent; ROOT gets the flag
		// below.
		boolean absolute = parent!=null && parent.hasFlag(FLAG_ABSOLUTE);

		// A child of a string-backed node computes its full string now, so every non-absolute node
		// has a path that can later be re-parsed or hashed.
		if(absolute==false && path==null)
		{
			path = joinPath((RepoPath)Assertions.checkNotNull(parent), name, false);
		}

		this.parent = parent;
		this.name = name;
		this.path = path;
		this.flags |= absolute ? FLAG_ABSOLUTE : 0;

		this.depth = (short)depth;

		// Depth 0 occurs only for ROOT, which must be absolute so that chains can hang from it.
		if(depth==0)
			flags = FLAG_ABSOLUTE;

		Assertions.check(isAbsolute() || path!=null);

		// String-backed nodes and ROOT hash eagerly as the XOR of their segment hashes; ROOT
		// normalizes to an empty string and so hashes to 0.
		if(path!=null)
		{
			int hashCode = 0;

			for(String name2 : normalize(path).split("/"))
				hashCode ^= name2.hashCode();

			hash = hashCode;
		}
	}

	//----------------------------------------------------------------------
	@Override
	public String toString()
	{
		return pathString();
	}

	//----------------------------------------------------------------------
	@Override
	public int hashCode()
	{
		if(hash!=-1)
			return hash;

		// Chain nodes hash lazily as their name's hash XOR their parent's, recursing down to
		// ROOT's 0. This gives the same XOR of segment hashes as the string case, so equal paths
		// hash alike in both forms.
		int h = name.hashCode() ^ parent.hashCode();

		if(h==-1)
			h = 0;

		return hash = h;
	}

	//----------------------------------------------------------------------
	@Override
	public boolean equals(@Nullable Object obj)
	{
		// Requires exactly the same class, then compares across both forms through pathEquals.
		if(obj==null || obj.getClass()!=getClass())
			return false;

		RepoPath other = (RepoPath)obj;

		return pathEquals(this, other);
	}

	//----------------------------------------------------------------------
	public boolean isRoot()
	{
		return depth==0;
	}

	//----------------------------------------------------------------------
	public boolean isAbsolute()
	{
		return hasFlag(FLAG_ABSOLUTE);
	}

	//----------------------------------------------------------------------
	@NotNull
	public String getName()
	{
		return name;
	}

	//----------------------------------------------------------------------
	@NotNull
	public String getPathString()
	{
		String path = pathString();
		return path;
	}

	//----------------------------------------------------------------------
	@NotNull
	public String getRelativeString()
	{
		String path = buildPath(true, false);
		return path;
	}

	//----------------------------------------------------------------------
	@Nullable
	public RepoPath getParent()
	{
		// Chain nodes return the stored parent, and ROOT returns null. String-backed nodes
		// re-parse their string without the last segment, so each call builds new nodes.
		return isAbsolute() ? parent : computeParent();
	}

	//----------------------------------------------------------------------
	@NotNull
	public RepoPath requireParent()
	{
		// Fails on ROOT, whose parent is null.
		RepoPath parent = (RepoPath)Assertions.checkNotNull(getParent());
		return parent;
	}

	//----------------------------------------------------------------------
	@Nullable
	public RepoPath resolve(@NotNull RepoPath other)
	{
		// Expresses this path relative to other: /a/b/c with /a gives /b/c, and the result is null
		// when other is neither an ancestor nor an equal path. A ROOT argument returns this
		// unchanged.
		if(other.depth==0)
			return this;

		// Two chains are rebased node by node; every other mix goes through string prefix
		// stripping, and recordOp counts it when a chain is involved.
		if(isAbsolute() && other.isAbsolute())
			return rebaseOnto(other);

		if(isAbsolute() || other.isAbsolute())
			recordOp();

		return stripPrefix(other);
	}

	//----------------------------------------------------------------------
	@NotNull
	public String[] getSegments()
	{
		if(depth==0)
			return new String[0];

		if(isAbsolute())
		{
			// Chain nodes read the names off their parents, from the last segment backwards.
			String[] segments = splitSegments();
			return segments;
		}

		String[] segments = splitRelativePath();
		return segments;
	}

	//----------------------------------------------------------------------
	@NotNull
	public String getRootlessPath()
	{
		// ROOT is written as "." here; other paths lose only their leading slash, so /a/b gives
		// "a/b".
		if(depth==0)
			return ".";

		String relativePath = pathString().substring(1);
		return relativePath;
	}

	//----------------------------------------------------------------------
	@NotNull
	public RepoPath child(@NotNull String child)
	{
		// normalize strips one leading and one trailing slash and maps "." to an empty string,
		// which returns this unchanged.
		child = normalize(child);

		if(child.isEmpty())
		{
			return this;
		}
		else if(child.indexOf('/')>=0)
		{
			Assertions.check(StringUtil.containsSubstring(child, "//")==false, child);

			// A multi-segment child is parsed from the joined string, so the result is
			// string-backed even when this node is a chain. ROOT adds an empty prefix, so child
			// "a/b" gives "/a/b".
			RepoPath nested = parse(formatPath(true) + "/" + child);
			return nested;
		}
		else
		{
			// A single name joins the chain when this node is absolute; otherwise the new node
			// gets a computed path string.
			RepoPath nested = appendChild(child);
			return nested;
		}
	}

	//----------------------------------------------------------------------
	@NotNull
	public RepoPath sibling(@NotNull String other)
	{
		// Fails on ROOT through requireParent.
		RepoPath sibling = requireParent().child(other);

		return sibling;
	}

	//----------------------------------------------------------------------
	@NotNull
	public RepoPath appendChild(@NotNull String name)
	{
		Assertions.check(name.indexOf('/')<0);
		Assertions.check(name.equals(".")==false);
		return new RepoPath(this, name, null, depth+1);
	}

	//----------------------------------------------------------------------
	private RepoPath computeParent()
	{
		// Re-parses everything before the last slash; a slash at index 0 means a top-level path,
		// whose parent is ROOT.
		String path = pathString();
		int pos = path.lastIndexOf('/');

		if(pos==0)
			return ROOT;

		return parse(path.substring(0, pos));
	}

	//----------------------------------------------------------------------
	@Nullable
	private RepoPath rebaseOnto(@NotNull RepoPath base)
	{
		// Walks this chain up to base's depth, collecting the skipped nodes, then replays their
		// names under ROOT. Example: /a/b/c on base /a collects c and b, finds /a equal to base,
		// and builds /b/c.
		RepoPath cursor = this;
		List<RepoPath> nameChain = new ArrayList<>();

		while(cursor.parent!=null && cursor.depth>base.depth)
		{
			nameChain.add(cursor);
			cursor = cursor.parent;
		}

		// A path shallower than base cannot lie under it.
		if(cursor.depth<base.depth)
		{
			return null;
		}
		else if(cursor.depth==base.depth)
		{
			if(!cursor.equals(base))
				return null;

			RepoPath result = ROOT;

			// The collected nodes are deepest first, so they are replayed in reverse.
			for(int i=nameChain.size()-1; i>=0; i--)
			{
				RepoPath name = nameChain.get(i);
				result = new RepoPath(result, name.name, null, result.depth+1);
			}

			return result;
		}
		else
		{
			return null;
		}
	}

	//----------------------------------------------------------------------
	@Nullable
	private RepoPath stripPrefix(@NotNull RepoPath base)
	{
		// Checks that base's string is a prefix ending on a segment boundary: "/a/b" under "/a"
		// gives "/b", "/ab" under "/a" gives null, and "/a" under "/a" gives ROOT.
		String path = pathString();
		String prefix = base.formatPath(true);

		if(!path.startsWith(prefix))
			return null;

		if(path.length()==prefix.length())
			return ROOT;

		if(path.charAt(prefix.length())!='/')
			return null;

		return parse(path.substring(prefix.length()));
	}

	//----------------------------------------------------------------------
	private String[] splitSegments()
	{
		// Fills the array from its end while walking up the chain; the check after the loop
		// asserts that every slot got a name.
		String[] segments = new String[depth];
		int segmentIndex = depth-1;
		RepoPath cursor = this;

		while(cursor.parent!=null && segmentIndex>=0)
		{
			segments[segmentIndex] = cursor.name;
			cursor = cursor.parent;
			segmentIndex--;
		}

		Assertions.check(segmentIndex<0);

		return segments;
	}

	//----------------------------------------------------------------------
	private String[] splitRelativePath()
	{
		// The leading slash makes the first split element empty, so it is dropped: "/a/b" gives
		// ["a", "b"].
		String[] split = ((String)Assertions.checkNotNull(path)).split("/");
		return Arrays.copyOfRange(split, 1, split.length);
	}

	//----------------------------------------------------------------------
	private String pathString()
	{
		return formatPath(false);
	}

	//----------------------------------------------------------------------
	private String formatPath(boolean relative)
	{
		return buildPath(false, relative);
	}

	/**
	 * rootName drops the leading slash, and relative makes ROOT an empty string instead of "/". So
	 * ROOT gives "/" only when both are false, and /a/b gives "a/b" with rootName and "/a/b"
	 * otherwise.
	 */
	private String buildPath(boolean rootName, boolean relative)
	{
		if(depth==0)
			return rootName || relative ? "" : "/";

		if(path!=null)
			return rootName ? path.substring(1) : path;

		return joinPath(parent, name, rootName);
	}

	//----------------------------------------------------------------------
	private boolean hasFlag(int bits)
	{
		// True only when every bit of the mask is set.
		return (flags & bits)==bits;
	}

	//----------------------------------------------------------------------
	private static String normalize(@NotNull String name)
	{
		// Removes at most one leading and one trailing slash, so "/a/" becomes "a" and "." becomes
		// "". The length guard keeps a lone "/" from being cut at both ends, where the begin index
		// would pass the end index; it becomes "".
		int beginIndex = 0;
		int endIndex = name.length();

		if(name.startsWith("/"))
		{
			beginIndex++;
		}

		if(name.endsWith("/") && endIndex>1)
			endIndex--;

		if(beginIndex>0 || endIndex<name.length())
			name = name.substring(beginIndex, endIndex);

		if(name.equals("."))
			return "";

		return name;
	}

	//----------------------------------------------------------------------
	private static boolean pathEquals(RepoPath left, RepoPath right)
	{
		// Walks both parents upward in step. It stops early on a shared node, or as soon as both
		// sides carry full strings, which then decide the result. Otherwise the names must match
		// level by level and both walks must reach null together.
		RepoPath leftCursor = left;
		RepoPath rightCursor = right;

		while(leftCursor!=null && rightCursor !=null)
		{
			if(leftCursor==rightCursor)
				return true;

			if(leftCursor.path!=null && rightCursor.path!=null)
				return Objects.equals(leftCursor.path, rightCursor.path);

			if(!leftCursor.name.equals(rightCursor.name))
				return false;

			leftCursor = leftCursor.getParent();
			rightCursor = rightCursor.getParent();
		}

		return leftCursor==null && rightCursor==null;
	}

	/**
	 * Climbs chain nodes until it finds one with a stored path, then appends names on the way back
	 * down. Example: the chain a then b under ROOT gives "/a/b", or "a/b" when rootName is set.
	 */
	private static String joinPath(RepoPath parent, String name, boolean rootName)
	{
		if(parent.path==null)
		{
			return joinPath(parent.parent, parent.name, rootName) + "/" + name;
		}
		else if(parent.depth==0)
		{
			// ROOT's stored "/" would double the slash, so its child starts the string itself.
			return rootName ? name : "/" + name;
		}
		else
		{
			if(rootName)
				return parent.path.substring(1) + "/" + name;
			else
				return parent.path + "/" + name;
		}
	}

	/**
	 * Builds a string-backed node. Its depth is the split count minus the empty piece before the
	 * leading slash, so "/a/b" gets depth 2 and name "b".
	 */
	private static RepoPath parse(String path)
	{
		int cursorPosition = path.lastIndexOf('/');

		// Empty input and "/" both map to the shared ROOT.
		if(path.length()==0 || path.equals("/"))
			return ROOT;

		String[] split = path.split("/");
		Assertions.check(split.length<Short.MAX_VALUE);

		return new RepoPath(null, path.substring(cursorPosition + 1), path, (short)(split.length - 1));
	}

	//----------------------------------------------------------------------
	private static int compareFrom(@NotNull RepoPath left, @NotNull RepoPath right, boolean caseInsensitive)
	{
		// Compares two chains of equal depth from the top down by recursing to the parents first.
		// The recursion stops at a node both sides share, or when both sides reach ROOT.
		if(left==right)
			return 0;

		Assertions.check(left.isAbsolute());
		Assertions.check(right.isAbsolute());

		if(left.parent==null)
		{
			Assertions.check(right.parent==null);
			return 0;
		}

		int parentCompareResult = compareFrom(left.parent, right.parent, caseInsensitive);

		if(parentCompareResult!=0)
			return parentCompareResult;

		// Names break the tie only when all ancestors match.
		final int compareResult = caseInsensitive ? CaseInsensitiveComparator.compareIgnoreCase(left.name, right.name) : left.name.compareTo(right.name);
		return compareResult!=0 ? compareResult : 0;
	}

	//----------------------------------------------------------------------
	private static void recordOp()
	{
		// Counts the string-based comparisons and resolutions. With reporting also on, it prints a
		// stack trace every thousandth time to show the caller.
		if(!measureExpensive)
		{
			return;
		}

		opCount++;

		if(!reportExpensive)
			return;

		if(opCount %1000==0)
			new Exception().printStackTrace();
	}
}
