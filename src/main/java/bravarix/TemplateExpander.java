/*
 * Expands ${name} references in text and splits a command line into arguments. split walks the
 * line with a quote-toggle state, cuts tokens at unquoted spaces and passes each one to
 * appendToken. A token that is exactly one ${name} is looked up whole and may become several
 * arguments through the list resolver; other tokens go through expand for inline substitution.
 * Every failure surfaces as ParseException.
 */
package bravarix;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TemplateExpander
{
	/**
	 * Copies the text between references unchanged and replaces each ${...} with the resolver's
	 * value; "x${a}y" with a=1 gives "x1y". An unclosed, empty or nested reference, or a name the
	 * resolver cannot supply (always so when it is null), throws with the offset of its "${".
	 */
	public static String expand(String source, @Nullable Function<String, String> resolver) throws ParseException
	{
		StringBuilder result = new StringBuilder(source.length());

		int start = 0;
		int i = source.indexOf("${", start);

		while(i>=0)
		{
			if(start<i)
				result.append(source, start, i);

			start = i;
			i = source.indexOf("}", start + "${".length());

			if(i<0)
				throw new ParseException("Variable expression '" + source.substring(start) + "' not finished!", start);

			String expression = source.substring(start + "${".length(), i);

			if(expression.length()==0)
				throw new ParseException("Empty variables are not allowed.", start);

			// If the text up to the first "}" holds another "${", a second reference began inside
			// the first.
			if(expression.contains("${"))
				throw new ParseException("Nested variables are not supported!", start);

			String value = resolver!=null ? resolver.apply(expression) : null;

			if(value==null)
				throw new ParseException("Unknown variable '" + expression + "'!", start);

			result.append(value);

			start = i + "}".length();
			i = source.indexOf("${", start);
		}

		if(start<source.length())
			result.append(source, start, source.length());

		return result.toString();
	}

	@NotNull
	public static List<String> split(@NotNull String line, @Nullable Function<String, String> resolver, @Nullable Function<String, List<String>> listResolver) throws ParseException
	{
		List<String> result = new ArrayList<>();

		boolean singleQuote = false;
		boolean quoteEscape = false;
		StringBuilder buffer = new StringBuilder();

		for(int i=0; i<line.length(); i++)
		{
			char ch = line.charAt(i);

			// A double quote arms quoteEscape, and the next character decides. Another quote is
			// kept as a literal quote; any other character flips quoting and is kept, except a
			// space, which ends the token. So "a b" yields the one argument a b, and "" yields a
			// single quote character.
			if(quoteEscape)
			{
				quoteEscape = false;

				if(ch!='\"')
					singleQuote = !singleQuote;

				if(ch!=' ')
					buffer.append(ch);
				else
					appendToken(buffer, result, resolver, listResolver);
			}
			else if(ch=='\"')
			{
				quoteEscape = true;
			}
			else if(ch==' ' && !singleQuote)
			{
				appendToken(buffer, result, resolver, listResolver);
			}
			else
			{
				buffer.append(ch);
			}
		}

		// Flushes the last token; empty buffers are skipped, so runs of spaces give no empty
		// arguments.
		appendToken(buffer, result, resolver, listResolver);

		return result;
	}

	private static void appendToken(StringBuilder buffer, List<String> result, @Nullable Function<String, String> resolver, @Nullable Function<String, List<String>> listResolver) throws ParseException
	{
		if(buffer.length()==0)
			return;

		String token = buffer.toString();

		// Tokens that are not one whole reference are expanded inline, where only the single-value
		// resolver applies.
		if(!resolveToken(token, result, resolver, listResolver))
			result.add(expand(token, resolver));

		buffer.setLength(0);
	}

	/**
	 * Returns true after adding either plain text with no "${" or "}" as it stands, or a token
	 * that is exactly ${name} as its value or values. It returns false for mixed tokens such as
	 * "a${b}" or "${a}${b}", which go to expand. Example: "${a}x" fails the end test because its
	 * first "}" is not the last character.
	 */
	private static boolean resolveToken(String token, List<String> buffer, @Nullable Function<String, String> resolver, @Nullable Function<String, List<String>> listResolver) throws ParseException
	{
		int startMatch = token.lastIndexOf("${");
		int endMatch = token.indexOf("}");

		if(startMatch<0 && endMatch<0)
		{
			buffer.add(token);
			return true;
		}

		if(startMatch!=0)
			return false;

		if(endMatch!=token.length() - "}".length())
			return false;

		String name = token.substring("${".length(), endMatch);
		String value = resolver!=null ? resolver.apply(name) : null;

		if(value!=null)
		{
			buffer.add(value);
			return true;
		}

		// A null single value falls through to the list resolver, so a list variable becomes
		// several arguments.
		List<String> values = listResolver!=null ? listResolver.apply(name) : null;

		if(values!=null)
		{
			buffer.addAll(values);
			return true;
		}

		throw new ParseException("Unknown variable '" + name + "'!", 0);
	}
}
