/*
 * Matches only when both characters are letters or digits. After a lowercase char any letter
 * matches, and with simpleName a digit too; otherwise only a letter that is not lowercase matches,
 * and with simpleName a digit too; e.g. "aB" matches, "a1" only with simpleName.
 */
package bravarix;

final class WordBoundaryRule extends CharPairRule
{
	@Override
	protected boolean matches (char previousChar, char nextChar, boolean simpleName)
	{
		if (!isWordChar (previousChar))
			return false;
		if (!isWordChar (nextChar))
			return false;
		if (Character.isLowerCase (previousChar))
			return simpleName || Character.isLetter (nextChar);
		else if (!simpleName)
			return isUpperLetter (nextChar);
		else
			return isUpperLetter (nextChar) || Character.isDigit (nextChar);
	}

	private boolean isUpperLetter (char c)
	{
		return Character.isLetter (c) && !Character.isLowerCase (c);
	}

	private boolean isWordChar (char c)
	{
		return Character.isLetterOrDigit (c);
	}
}
