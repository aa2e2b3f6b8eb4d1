package bravarix;

/**
 * Splits a line into tokens, at most maxTokens of them.
 */
interface Tokenizer
{
	LineStarts tokenize (String line, int maxTokens) throws ActionException;
}
