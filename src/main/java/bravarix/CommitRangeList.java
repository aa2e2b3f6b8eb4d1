/*
 * Keeps the commits attached to lines either as a single CommitEntry or as a CommitRangeList,
 * passed around as a plain Object. merge combines two such values, dropping per-line losers by a
 * LineOrderMode and capping the size; copy duplicates lists; toCommits and toCommitList flatten
 * either form into commits. filterEntries picks one entry per line. It uses the shared LineIndex
 * map and each entry's visited flag as scratch state and changes both as a side effect.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A list of commits corresponding to lines.
 * 
 */
class CommitRangeList {

	/**
	 * Orders entries by the commit's ref name through CompareUtil.
	 */
	private static final Comparator ORDER_BY_TIME = (Comparator<CommitEntry>) (com1, com2) -> CompareUtil
			.compare(com1.commit.getRefName(), com2.commit.getRefName());
	
	public static Object newEntry(@NotNull CommitRef commit, @Nullable LineKey entryIndex, int entryOrder) {
		return new CommitEntry(commit, entryIndex, entryOrder);
	}
	
	/**
	 * Returns an empty set for null, a singleton for an entry, and for a list an unmodifiable list
	 * of the per-line filtered commits sorted by ref name. Any other type throws ActionException.
	 */
	public static @NotNull Collection toCommits(@Nullable Object commitListOrEntry) {
		if (commitListOrEntry == null) {
			return Collections.emptySet();
		}
		if (commitListOrEntry instanceof CommitEntry) {
			return Collections.singleton(((CommitEntry) commitListOrEntry).commit);
		}
		if (commitListOrEntry instanceof CommitRangeList) {
			CommitRangeList commitList = (CommitRangeList) commitListOrEntry;
			List items = commitList.items;
			// Filters the list's own items in place with its stored mode, so reading the commits
			// also changes the list.
			filterEntries(items, commitList.filter);
			return (Collection) CollectionUtil.sorted(items, ORDER_BY_TIME)
				.stream().map(te -> ((CommitEntry) te).commit).collect(Collectors.toUnmodifiableList());
		}
		throw new ActionException();
	}

	/**
	 * Unlike toCommits, this does no per-line filtering. It orders entries by index and drops
	 * repeated commits, keeping the first occurrence; e.g. indices 0:A, 1:B, 2:A give [A, B].
	 */
	public static List toCommitList(@Nullable Object commitListOrEntry) {
		if (commitListOrEntry == null) {
			return Collections.emptyList();
		}
		if (commitListOrEntry instanceof CommitEntry) {
			return Collections.singletonList(((CommitEntry) commitListOrEntry).commit);
		}
		if (commitListOrEntry instanceof CommitRangeList) {
			CommitRangeList commitList = (CommitRangeList) commitListOrEntry;
			List commits = (List) CollectionUtil.sorted(commitList.items, Comparator.comparingInt((CommitEntry entry) -> entry.index))
					.stream().map(te -> ((CommitEntry) te).commit).collect(Collectors.toUnmodifiableList());
			Set set = new HashSet();
			List result = new ArrayList<>();
			for (CommitRef commit : (List<CommitRef>) commits) {
				if (set.add(commit)) {
					result.add(commit);
				}
			}
			return result;
		}
		throw new ActionException();
	}

	/**
	 * Returns commits1 unchanged when commits2 is null, and a copy of commits2 when commits1 is
	 * null. Two entries on the same line collapse to the one that isKept favours in only one
	 * direction; a tie in either direction falls through to the general path below.
	 */
	public static @Nullable Object merge(@Nullable Object commits1, @Nullable Object commits2, int maxRefCount, @NotNull LineOrderMode mode) {
		if (commits2 == null) {
			return commits1;
		} else if (commits1 == null) {
			return copy(commits2, mode);
		} else if (commits1 instanceof CommitEntry && commits2 instanceof CommitEntry) {
			CommitEntry com1 = (CommitEntry) commits1;
			CommitEntry com2 = (CommitEntry) commits2;
			if (com1.lineKey != null && com2.lineKey != null
					&& com1.lineKey.getLine() == com2.lineKey.getLine()) {
				// isKept(com2, com1) asks whether the second entry beats the first; e.g. in
				// olderEqual with indices 3 and 5, com2 (index 5) is kept and com1 (index 3) is
				// not, so com2 is returned.
				boolean selIsNew = isKept(com2, com1, mode);
				boolean otherIsNew = isKept(com1, com2, mode);
				if (selIsNew && !otherIsNew) {
					return com2;
				} else if (!selIsNew && otherIsNew) {
					return com1;
				}
			} else {
				// Different lines or a missing line key: both entries go into a new two-element
				// list with no per-line filtering.
				CommitRangeList commitList = new CommitRangeList(maxRefCount, mode);
				commitList.items.add(com1);
				commitList.items.add(com2);
				return commitList;
			}
		}
		List list1 = entriesOf(commits1);
		List list2 = entriesOf(commits2);
		// The size is only a capacity hint; the constructor caps the initial capacity at 1000.
		CommitRangeList commitList = new CommitRangeList(Math.max(list1.size() + list2.size(), maxRefCount), mode);
		commitList.items.addAll(list1);
		commitList.items.addAll(list2);
		// Keeps one winner per line and moves entries without a line key to the end.
		filterEntries(commitList.items, mode);
		// Over the cap, the entries are sorted by ref name and dropped from the end, and the list
		// is marked truncated; e.g. 5 survivors with maxRefCount 3 keep the first 3 by ref name.
		if (commitList.items.size() > maxRefCount) {
			commitList.items = CollectionUtil.sorted(commitList.items, ORDER_BY_TIME);
			while (commitList.items.size() > maxRefCount) {
				commitList.truncated = true;
				commitList.items.remove(commitList.items.size() - 1);
			}
		}
		return commitList;
	}

	/**
	 * Entries are returned as they are. A list gets a new backing list holding the same entry
	 * objects and the same truncated flag, but the copy filters with the given mode rather than
	 * the source's.
	 */
	public static @Nullable Object copy(@Nullable Object commits, @NotNull LineOrderMode mode) {
		if (commits == null) {
			return null;
		}
		if (commits instanceof CommitEntry) {
			return commits;
		}
		if (commits instanceof CommitRangeList) {
			CommitRangeList sourceList = (CommitRangeList) commits;
			CommitRangeList commitList = new CommitRangeList(sourceList.items.size(), mode);
			commitList.items = new ArrayList(sourceList.items);
			commitList.truncated = sourceList.truncated;
			return commitList;
		}
		throw new ActionException();
	}

	/**
	 * True only for a list that merge capped, or a copy of such a list.
	 */
	public static boolean isTruncated(@Nullable Object commits) {
		return commits instanceof CommitRangeList && ((CommitRangeList) commits).truncated;
	}

	private List items;
	/**
	 * Mode that toCommits applies when it filters this list's items.
	 */
	@NotNull
	private final LineOrderMode filter;
	private boolean truncated;

	private CommitRangeList(int size, @NotNull LineOrderMode filter) {
		this.items = new ArrayList(Math.min(size, 1000));
		this.filter = filter;
	}

	@Override
	public String toString() {
		return items.toString();
	}

	/**
	 * Returns whether item1 survives against item2. olderEqual keeps the equal or higher index,
	 * younger keeps the lower index or the same object, and all keeps both; any other mode throws.
	 */
	private static boolean isKept(CommitEntry item1, CommitEntry item2, @NotNull LineOrderMode filter) {
		if (filter == LineOrderMode.olderEqual) {
			return item1.index >= item2.index;
		} else if (filter == LineOrderMode.younger) {
			return item1 == item2 || item1.index < item2.index;
		} else if (filter == LineOrderMode.all) {
			return true;
		} else {
			throw new ActionException();
		}
	}

	/**
	 * Returns the live items list of a CommitRangeList, not a copy.
	 */
	private static @NotNull List entriesOf(@Nullable Object commitListOrEntry) {
		if (commitListOrEntry == null) {
			return Collections.emptyList();
		}
		if (commitListOrEntry instanceof CommitEntry) {
			return Collections.singletonList((CommitEntry) commitListOrEntry);
		}
		if (commitListOrEntry instanceof CommitRangeList) {
			return ((CommitRangeList) commitListOrEntry).items;
		}
		throw new ActionException();
	}

	/**
	 * Keeps only one entry per line key, the one that wins with respect to the filter.
	 * Entries without a line key are kept and appended at the end.
	 */
	private static void filterEntries(Collection entries, @NotNull LineOrderMode filter) {
		// Mode all keeps every entry, including several entries for one line.
		if (filter == LineOrderMode.all) {
			return;
		}
		// Flags are cleared first so that the visited check below skips only entries repeated
		// within this same collection.
		for (CommitEntry entry : (Collection<CommitEntry>) entries) {
			entry.visited = false;
		}
		LineIndex lineIndex = null;
		LineIndexMap lineIndexMap = null;
		List grouped = null;
		List marked = null;
		for (CommitEntry entry : (Collection<CommitEntry>) entries) {
			if (entry.visited) {
				continue;
			}
			entry.visited = true;
			LineKey lineKey = entry.lineKey;
			if (lineKey == null) {
				if (grouped == null) {
					grouped = new ArrayList(entries.size());
				}
				grouped.add(entry);
				continue;
			}
			// All keyed entries must share one LineIndex, because its map holds the current winner
			// for each key.
			LineIndex index = lineKey.getLineIndex();
			if (lineIndex == null) {
				lineIndex = index;
				lineIndexMap = lineIndex.getMap();
			} else {
				Assertions.check(index == lineIndex);
			}
			if (marked == null) {
				marked = new ArrayList(entries.size());
			}
			// The map holds the best entry seen so far for this key: a losing entry is dropped,
			// otherwise it replaces the winner. E.g. in younger mode, index 4 and then index 2: 2
			// beats 4 and takes its place.
			CommitEntry repEntry = (CommitEntry) lineIndexMap.get(lineKey);
			if (repEntry != null && !isKept(entry, repEntry, filter)) {
				continue;
			}
			lineIndexMap.put(entry.lineKey, entry);
			marked.add(entry);
		}
		entries.clear();
		if (marked != null) {
			for (CommitEntry entry : (List<CommitEntry>) marked) {
				entry.visited = false;
			}
			// marked may still hold earlier winners that were replaced later. Each is therefore
			// checked against the final map entry, and only the entries still kept are emitted, in
			// first-seen order.
			for (CommitEntry entry : (List<CommitEntry>) marked) {
				if (entry.visited) {
					continue;
				}
				entry.visited = true;
				if (isKept(entry, (CommitEntry) Assertions.assertNotNull((CommitEntry) lineIndexMap
						.get((LineKey) Assertions.assertNotNull(entry.lineKey))), filter)) {
					entries.add(entry);
				}
			}
		}
		// Entries without a line key go last, in their original order.
		if (grouped != null) {
			entries.addAll(grouped);
		}
	}

}
