/*
 * Holds a snapshot of filter properties and flags and compares two snapshots by value.
 */
package bravarix;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

class FilterState
{

	private final Map<BlameMapper, Object> properties;
	private final Set<?> flags;

	protected FilterState(Map<BlameMapper, Object> properties,
	                      Set<?> flags)
	{
		// Both collections are copied, so later changes to the caller's map or set do not alter
		// the snapshot. A null property map becomes empty, while flags must be non-null for the
		// HashSet copy.
		this.properties = properties != null ? new HashMap<>(properties) : new HashMap<>();
		this.flags = new HashSet<>(flags);
	}

	protected static boolean equalsState(FilterState state1, FilterState state2)
	{
		// Key sets are compared first so that, in the loop, a key missing from one map cannot
		// match a key stored with a null value in the other, since get returns null for both.
		if (!( Objects.equals(state1.flags, state2.flags) &&
				Objects.equals(state1.properties.keySet(), state2.properties.keySet()) ))
			return false;

		for(var prop: state1.properties.keySet())
		{
			if(!Objects.equals(state1.properties.get(prop), state2.properties.get(prop)))
				return false;
		}

		return true;
	}
}
