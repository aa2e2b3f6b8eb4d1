package bravarix;

/**
 * Lines of a text, by index.
 */
public interface LineSource
{
	int getLineCount();

	String getLine(int index);
}
