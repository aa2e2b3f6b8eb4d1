package bravarix;

/**
 * Decides whether a boundary lies between two neighbouring characters.
 */
abstract class CharPairRule
{
	protected abstract boolean matches (char previousChar, char nextChar, boolean simpleName);
}
