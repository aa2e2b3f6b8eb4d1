/*
 * Compiles a key template in which $ followed by a number marks a capture, then matches keys
 * against it and rebuilds text from the captures. compile walks the source once through
 * PatternCursor, producing a regex with one named group per number plus a literal string. match
 * fills a KeyMatch from those groups, and expand walks the source again, writing captured values
 * in place of each marker. A template without markers matches only keys equal to its literal
 * string.
 */
package bravarix;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TemplatePattern
{
	@NotNull
	private final String                source;
	/**
	 * The literal text built by compile, in which each marker contributes only its '$'. When there
	 * are no groups, keys are compared directly against it.
	 */
	@NotNull
	private final String                regex;
	/**
	 * Marker numbers, wrapped as unmodifiable by the constructor.
	 */
	@NotNull
	private final Set<Integer>          groupNames;
	/**
	 * Null when the template has no markers.
	 */
	@Nullable
	private final Pattern               pattern;

	//----------------------------------------------------------------------
	public static TemplatePattern compile(String source) throws IOException
	{
		StringBuilder   expander    = new StringBuilder();
		PatternCursor   input       = PatternCursor.create(source);
		Set<Integer>    groupNames  = new HashSet<>();
		StringBuilder   regex       = new StringBuilder();

		while(input.next())
		{
			char ch = input.getCurrent();

			if(input.isEscaped() || ch!='$')
			{
				expander.append(ch);
				KeyPattern.appendEscaped(ch, regex);
			}
			else
			{
				// Each marker number becomes a named group "n<number>" that greedily captures any
				// text, line breaks included. For "$1-$2" matched against "a-b-c", group 1 gets
				// "a-b" and group 2 gets "c".
				int groupName = input.readInt();

				groupNames.add(groupName);
				expander.append(ch);
				regex.append("(?s)(?<n");
				regex.append(groupName);
				regex.append(">.*)");
			}
		}

		try
		{
			// Reusing a marker number gives a duplicate group name, which Pattern.compile rejects;
			// that and every other failure here become an IOException naming the source.
			return new TemplatePattern( source, expander.toString(), groupNames,
				groupNames.size()>0 ? Pattern.compile(regex.toString(), Pattern.DOTALL) : null );
		}
		catch(Exception e)
		{
			throw new IOException("Pattern '" + source + "': " + e);
		}
	}

	//----------------------------------------------------------------------
	private TemplatePattern(@NotNull String source, @NotNull String regex, @NotNull Set<Integer> groupNames, @Nullable Pattern pattern)
	{
		this.source = source;
		this.regex = regex;
		this.groupNames = Collections.unmodifiableSet(groupNames);
		this.pattern = pattern;
	}

	@Override
	public String toString()
	{
		return source;
	}

	@Override
	public int hashCode()
	{
		// The compiled Pattern is left out of hashing and equality because it is derived from the
		// source.
		return source.hashCode() ^ regex.hashCode() ^ groupNames.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if(obj==null || obj.getClass()!=getClass())
			return false;

		TemplatePattern other = (TemplatePattern)obj;

		return Objects.equals(source, other.source)
			&& Objects.equals(regex, other.regex)
			&& Objects.equals(groupNames, other.groupNames);
	}

	//----------------------------------------------------------------------
	@NotNull
	public String getSource()
	{
		return source;
	}

	@NotNull
	public String getRegex()
	{
		return regex;
	}

	//----------------------------------------------------------------------
	@Nullable
	public KeyMatch match(@NotNull String key)
	{
		// With no markers, the key must equal the literal text exactly, which gives the shared
		// empty match.
		if(pattern==null)
			return key.equals(regex) ? KeyMatch.EMPTY : null;

		Matcher matcher = pattern.matcher(key);

		if(!matcher.matches())
			return null;

		Map<Integer,String> groups = new HashMap<>();

		// Each number is read back by its group name, so the KeyMatch maps marker numbers to the
		// captured text.
		for(Integer groupName : groupNames)
			groups.put(groupName, matcher.group("n" + groupName));

		return new KeyMatch(groups);
	}

	/**
	 * Rebuilds the template text with the captured values substituted; a number that has no value
	 * in the match is written as the bare number.
	 */
	public String expand(KeyMatch match)
	{
		try
		{
			StringBuilder expander = new StringBuilder();
			PatternCursor input = PatternCursor.create(source);

			while(input.next())
			{
				char ch = input.getCurrent();

				if(input.isEscaped() || ch!='$')
				{
					expander.append(ch);
				}
				else
				{
					int groupName = input.readInt();
					String value = match.getGroup(groupName);

					if(value!=null)
						expander.append(value);
					else
						expander.append(groupName);
				}
			}

			return expander.toString();
		}
		catch(IOException e)
		{
			// compile, the only way instances are made, has already parsed this source once, so a
			// cursor error here is treated as an internal failure.
			throw new InternalError(e);
		}
	}

	@NotNull
	public Set<Integer> getGroupNames()
	{
		return groupNames;
	}
}
