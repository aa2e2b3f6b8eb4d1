/*
 * Measures how densely set bits occur in a span of text A and in a matching window of text B. The
 * constructor scans up to maxSize positions of A from start, counts set bits of changedA, and
 * averages the B offsets those set positions map to through the OffsetMapper. It places a window
 * of up to maxSize positions in B, starting at the later of the mapped start and that average
 * minus half of maxSize, and counts set bits of changedB in it, stopping at limit. All values are
 * fixed at construction.
 */
package bravarix;

import java.util.BitSet;

class MatchWindow
{
	private final int total;
	private final int limit;
	private final int maxSize;
	private final BitSet changedA;
	private final BitSet changedB;
	private final OffsetMapper lookup;

	private int start;
	private int count;
	private int matchCount;
	private int windowStart;
	private int windowLength;
	private int windowMatches;

	public MatchWindow (int start, int total, int limit, int maxSize, BitSet changedA, BitSet changedB, OffsetMapper lookup)
	{
		this.total = total;
		this.limit = limit;
		this.maxSize = maxSize;
		this.changedA = changedA;
		this.changedB = changedB;
		this.lookup = lookup;

		this.start = start;
		int sum;
		sum = 0;
		int count;
		count = 0;
		// The scan stops at total, so count becomes min(maxSize, total - start); e.g. start 0,
		// total 7 and maxSize 50 give 7.
		for (int i = start; i < Math.min (start + maxSize, total); i++)
		{
			this.matchCount += changedA.get (i) ? 1 : 0;
			if (changedA.get (i))
			{
				sum += lookup.map (i);
				count++;
			}
			this.count++;
		}
		int average;
		// Integer division, and with no set bits the average is 0; e.g. set positions mapping to 3
		// and 6 give 4.
		average = sum / (count > 0 ? count : 1);

		// E.g. mapped start 2, average 4 and maxSize 4 give max(2, 4 - 2) = 2; with a very large
		// maxSize the second term is negative, so the mapped start wins.
		this.windowStart = Math.max (lookup.map (start), average - maxSize / 2);
		int windowEnd;
		// If windowStart is already at or past limit, windowEnd is not above it and the window
		// stays empty.
		windowEnd = Math.min (windowStart + maxSize, limit);
		for (int i = windowStart; i < windowEnd; i++)
		{
			this.windowMatches += changedB.get (i) ? 1 : 0;
			this.windowLength++;
		}
	}

	public int getCount ()
	{
		return this.count;
	}

	public int getMatchCount ()
	{
		return this.matchCount;
	}

	public int getWindowLength ()
	{
		return this.windowLength;
	}

	public int getWindowMatches ()
	{
		return this.windowMatches;
	}

	public int getStart ()
	{
		return this.start;
	}

	public int getWindowStart ()
	{
		return this.windowStart;
	}
}
