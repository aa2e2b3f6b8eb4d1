/*
 * Maps alias names to target directories and rewrites a path so that the best-matching target
 * prefix is replaced by its alias, as when "~" stands for the home directory. Targets and paths
 * are matched after turning backslashes into slashes and passing them through FileNameNormalizer.
 * The cut itself is made in the original path string.
 */
package com.miratra.io;

import bravarix.Assertions;
import bravarix.Platform2;
import bravarix.Settings;
import bravarix.StringUtil;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class PathAliases
{
	public static PathAliases createDefault()
	{
		final PathAliases result = new PathAliases();
		if( Platform2.isUnix() )
		{
			result.addAlias( "~", Settings.USER_HOME );
		}
		return result;
	}

	public static PathAliases createEmpty()
	{
		return new PathAliases();
	}

	@NotNull
	public static String resolvePath( @NotNull final Path path )
	{
		final PathAliases aliases = createDefault();
		return aliases.resolve( PathUtils.absolutePathString( path ) );
	}


	/**
	 * Insertion order matters: among equally good matches the alias added first wins, and
	 * re-adding an alias keeps its old position.
	 */
	private final Map aliases = new LinkedHashMap();

	private PathAliases()
	{
	}

	@SuppressWarnings( "unchecked" )
	public Collection getAliasNames()
	{
		return Collections.unmodifiableSet( aliases.keySet() );
	}

	public String getTarget( final String alias )
	{
		return (String)aliases.get( alias );
	}

	public void addAlias( final String alias, final String target )
	{
		Assertions.assertTrue( alias.length() > 0 );
		aliases.put( alias, FileNameNormalizer.normalize( normalizeSeparators( target ) ) );
	}

	@NotNull
	public String resolve( @NotNull final String path )
	{
		return resolvePrefix( path, false );
	}

	@NotNull
	public String resolvePrefix( @NotNull final String path, final boolean conventionalPath )
	{
		final String path_ = normalizeSeparators( path );
		// Replacing one character with another never changes the length, so positions in the
		// converted path match those in the original.
		Assertions.assertTrue( path_.length() == path.length() );
		final String npath = FileNameNormalizer.normalize( path_ );

		String result = path;
		int accuracy = path.length();

		for( final Iterator iter = aliases.entrySet().iterator(); iter.hasNext(); )
		{
			final Map.Entry entry = (Map.Entry)iter.next();
			final String alias = (String)entry.getKey();
			final String target = (String)entry.getValue();

			if( StringUtil.startsWithIgnoreCase( npath, target, conventionalPath ) )
			{
				final int baseLen;
				if( npath.length() > path.length() && npath.length() == target.length() )
				{
					// path is the alias target itself: resolve to the bare alias
					baseLen = path.length() - 1;
				}
				else
				{
					baseLen = path.length();
				}

				final int maxBaseLen = target.length() - 1;
				// Each match cuts off target.length() - 1 characters, and the match that leaves
				// the fewest characters behind wins. Example: a target of length 11 and a path of
				// length 15 cut at 10 and leave 5, so the result is the alias plus
				// path.substring(10, 15).
				final int relativeAccuracy = baseLen - Math.min( maxBaseLen, baseLen );
				// The strict comparison keeps the earlier alias on a tie, and with no matching
				// target the path comes back unchanged.
				if( relativeAccuracy < accuracy )
				{
					accuracy = relativeAccuracy;
					result = alias + path.substring( Math.min( maxBaseLen, baseLen ), baseLen );
				}
			}
		}

		return result;
	}

	@NotNull
	private String normalizeSeparators( @NotNull final String path )
	{
		final String result = path.replace( '\\', '/' );
		return result;
	}
}
