package bravarix;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the lists that a sorted result is collected into.
 */
public class ListFactory<T>
{
	public List<T> create()
	{
		return new ArrayList<>();
	}
}
