package bravarix;

/**
 * Receives the tokens of a line, each as the range [start, end) of text; returns false to stop.
 */
interface TokenVisitor
{
	boolean token (String text, int type, int start, int end);
}
