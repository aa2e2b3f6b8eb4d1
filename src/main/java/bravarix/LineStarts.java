package bravarix;

/**
 * The tokens found in one line.
 */
interface LineStarts
{
	void forEachToken (TokenVisitor visitor);
}
