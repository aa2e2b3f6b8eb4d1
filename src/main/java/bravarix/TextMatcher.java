/*
 * Finds blocks of rightLines that resemble the neighborhood of left line leftFirstBlame, using a
 * character diff of whitespace-stripped text. Each right line not already inside a found block is
 * compared with that single left line; a similar enough pair grows backward, then forward, a line
 * at a time while similarity stays above decayRatio times the seed's. A block is kept as a
 * MatchBlock only if its final similarity reaches threshold. The public match retries with a
 * lowered seed threshold only when the first pass finds nothing.
 */
package bravarix;

import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class TextMatcher implements RangeMatcher
{
	public static TextMatcher createDefault()
	{
		// Threshold 0.6 and window 50; decayRatio is fixed at 0.75, so the retry's seed threshold
		// is 0.45.
		return new TextMatcher (0.6, 50);
	}

	private final double threshold;
	private final double decayRatio;
	private final int maxWindow;

	private TextMatcher (double threshold, int maxWindow)
	{
		this.threshold = threshold;
		this.decayRatio = 0.75;
		this.maxWindow = maxWindow;
	}

	@Override
	public List match (List leftLines, int leftFirstBlame, List rightLines, KeyedValue key, int firstBlame, int lastBlame)
	throws IOException
	{
		// a line edited past the threshold still starts a block whose lines reach it, as far as the block's lines may differ
		List matches = match (leftLines, leftFirstBlame, rightLines, threshold);
		return !matches.isEmpty () ? matches : match (leftLines, leftFirstBlame, rightLines, decayRatio * threshold);
	}

	private List match (List leftLines, int leftFirstBlame, List rightLines, double seedThreshold)
	throws IOException
	{
		List matches;
		matches = new ArrayList<> ();
		// leftLine runs over indexes of rightLines; each is tried as a partner of left line
		// leftFirstBlame.
		for (int leftLine = 0; leftLine < rightLines.size (); leftLine++)
		{
			// Skips right lines that an earlier block already pairs with leftFirstBlame, so blocks
			// found first take precedence.
			if (isCovered (leftFirstBlame, leftLine, matches))
				continue;

			Double similarity = computeSimilarity (
				leftLines.subList (leftFirstBlame, leftFirstBlame + 1),
				rightLines.subList (leftLine, leftLine + 1),
				seedThreshold);
			// A null similarity means the whole-text window score was below seedThreshold.
			if (similarity == null || similarity < seedThreshold)
				continue;

			Double bestSimilarity = similarity;
			int sourceFirstLine = leftFirstBlame;
			int otherFirstLine = leftLine;

			// dist stops at the smaller start index so neither sublist starts below 0, e.g.
			// leftFirstBlame 5 and leftLine 2 try dist 1 and 2. Each step is compared with
			// decayRatio times the seed similarity, not the best so far, and any later accepted
			// step overrides an earlier one, even across rejected steps.
			for (int dist = 1; dist <= Math.min (leftFirstBlame, leftLine); dist++)
			{
				Double otherSimilarity = computeSimilarity (
					leftLines.subList (leftFirstBlame - dist, leftFirstBlame + 1),
					rightLines.subList (leftLine - dist, leftLine + 1),
					threshold);
				if (otherSimilarity != null && otherSimilarity > decayRatio * similarity)
				{
					sourceFirstLine = leftFirstBlame - dist;
					otherFirstLine  = leftLine  - dist;
					bestSimilarity  = otherSimilarity;
				}
			}

			int sourceLastLine = leftFirstBlame;
			int otherLastLine = leftLine;
			// Grows from the first lines chosen above and stops before either list runs out; e.g.
			// 10 right lines with leftLine 7 and 20 left lines with leftFirstBlame 5 allow dist 1
			// and 2.
			for (int dist = 1; dist < Math.min (rightLines.size () - leftLine, leftLines.size () - leftFirstBlame); dist++)
			{
				Double otherSimilarity = computeSimilarity (
					leftLines.subList (sourceFirstLine, leftFirstBlame + dist + 1),
					rightLines.subList (otherFirstLine, leftLine + dist + 1),
					threshold);
				if (otherSimilarity != null && otherSimilarity > decayRatio * similarity)
				{
					sourceLastLine = leftFirstBlame + dist;
					otherLastLine  = leftLine + dist;
					bestSimilarity = otherSimilarity;
				}
			}

			// A seed may pass the lowered seedThreshold, but the block must still reach the full
			// threshold.
			if (bestSimilarity < threshold)
				continue;

			MatchBlock match;
			// Columns run from 0 to the last line's length minus 1, giving -1 for an empty last
			// line; the seed lines leftFirstBlame and leftLine are stored alongside.
			match = new MatchBlock (
				sourceFirstLine,
				0,
				sourceLastLine,
				((String) leftLines.get (sourceLastLine)).length () - 1,
				leftFirstBlame,
				otherFirstLine,
				0,
				otherLastLine,
				((String) rightLines.get (otherLastLine)).length () - 1,
				leftLine,
				bestSimilarity.doubleValue ());
			matches.add (match);
		}

		return matches;
	}

	private static @Nullable Double computeSimilarity (List list1, List list2, double threshold)
	throws IOException
	{
		IndexPair pair1;
		IndexPair pair2;
		// Offsets from here on refer to the stripped, concatenated text, and pair.second holds
		// each line's end offset.
		pair1 = tokenize (list1);
		pair2 = tokenize (list2);

		String text1;
		text1 = (String) pair1.first;
		int text1Length = text1.length ();
		String text2;
		text2 = (String) pair2.first;
		int text2Length = text2.length ();
		StringSequence sequence;
		sequence = new StringSequence (text1, text2);

		ArrayFactory arrayFactory;
		arrayFactory = new ArrayFactory (sequence, new SequenceComparator (sequence), DiffLimits.DEFAULT);

		List hunks;
		try
		{
			List modifications;
			modifications = arrayFactory.compute ();
			// DiffException is rethrown wrapped in IOException so callers only handle IOException.
			hunks = new HunkBuilder (sequence, HunkMode.CHARACTERS).build (modifications);
		}
		catch (DiffException ex)
		{
			throw new IOException (ex);
		}

		// characters outside of all hunks stay marked as unchanged
		BitSet left;
		left = new BitSet (text1Length);
		left.set (0, text1Length);
		BitSet right;
		right = new BitSet (text2Length);
		right.set (0, text2Length);
		for (Iterator it = hunks.iterator (); it.hasNext ();)
		{
			Hunk hunk;
			hunk = (Hunk) it.next ();
			int leftFirstLine;
			leftFirstLine = hunk.getBeginA ();
			int leftLastLine;
			leftLastLine = hunk.getEndA () - 1;
			int rightFirstLine;
			rightFirstLine = hunk.getBeginB ();
			int rightLastLine;
			rightLastLine = hunk.getEndB () - 1;
			// Clears [getBeginA(), getEndA()) and [getBeginB(), getEndB()), so set bits mark
			// characters outside every hunk.
			left.clear (leftFirstLine, leftLastLine + 1);
			right.clear (rightFirstLine, rightLastLine + 1);
		}

		OffsetMapper lineIndex;
		lineIndex = new OffsetMapper (hunks, text1Length);
		MatchWindow state;
		// 1073741823 is passed as maxSize, so whenever both texts are shorter the window spans all
		// of text1 from 0 and text2 from lineIndex.map(0) up to text2Length.
		state = new MatchWindow (0, text1Length, text2Length,
			1073741823,
			left,
			right,
			lineIndex);

		MatchWindow bestState;
		bestState = new MatchWindow (
			0, text1Length, text2Length,
			1073741823,
			left,
			right,
			lineIndex);
		double bestScore;
		// The window score is the lower of the two set-bit ratios; below the given threshold the
		// pair counts as dissimilar and null is returned.
		bestScore = windowScore (state);
		if (bestScore < threshold)
			return null;

		int text1First;
		text1First = state.getStart ();
		int text2First;
		text2First = state.getWindowStart ();
		int text1Last;
		// The window ends are widened to whole lines through findTokenRange, tokenStart and
		// tokenEnd, and the similarity is the lower of the two unchanged-character densities.
		text1Last = bestState.getStart () + bestState.getCount () - 1;
		int text2Last;
		text2Last = bestState.getWindowStart () + bestState.getWindowLength () - 1;

		IndexPair text1TokenRange;
		text1TokenRange = findTokenRange (text1First, text1Last, pair1);
		IndexPair text2TokenRange;
		text2TokenRange = findTokenRange (text2First, text2Last, pair2);
		int text1FirstToken;
		text1FirstToken = (Integer) text1TokenRange.first;
		int text1LastToken;
		text1LastToken = (Integer) text1TokenRange.second;
		int text2FirstToken;
		text2FirstToken = (Integer) text2TokenRange.first;
		int text2LastToken;
		text2LastToken = (Integer) text2TokenRange.second;

		int text1TokenStart;
		text1TokenStart = tokenStart (text1FirstToken, (int[]) pair1.second);
		int text1TokenEnd;
		text1TokenEnd = tokenEnd (text1LastToken, (int[]) pair1.second);
		int text2TokenStart;
		text2TokenStart = tokenStart (text2FirstToken, (int[]) pair2.second);
		int text2TokenEnd;
		text2TokenEnd = tokenEnd (text2LastToken, (int[]) pair2.second);
		double text1Density;
		text1Density = density (text1TokenStart, text1TokenEnd, left);
		double text2Density;
		text2Density = density (text2TokenStart, text2TokenEnd, right);
		return Math.min (text1Density, text2Density);
	}

	private static boolean isCovered (int left, int right, List matches)
	{
		MatchBlock match;
		for (Iterator it = matches.iterator (); it.hasNext ();)
		{
			match = (MatchBlock) it.next ();
			// Both indexes must fall inside a block's ranges, bounds inclusive.
			if (match.getSourceFirstLine () <= left && left <= match.getSourceLastLine ()
				&& match.getOtherFirstLine () <= right && right <= match.getOtherLastLine ())
				return true;
		}
		return false;
	}

	private static int tokenStart (int token, int[] tokenEnds)
	{
		if (token == 0)
			return 0;
		else
			return tokenEnds[token - 1] + 1;
	}

	private static int tokenEnd (int token, int[] tokenEnds)
	{
		return tokenEnds[token];
	}

	private static double density (int start, int end, BitSet matchedCharacters)
	{
		int count;
		count = 0;
		for (int i = start; i <= end; i++)
			count += matchedCharacters.get (i) ? 1 : 0;
		// Inclusive bounds, e.g. 3 of 4 set bits gives 0.75.
		return (double) count / (end - start + 1);
	}

	private static double windowScore (MatchWindow state)
	{
		int count;
		count = state.getCount ();
		int windowLength;
		windowLength = state.getWindowLength ();
		// An empty side scores 0 instead of dividing by zero.
		if (count == 0 || windowLength == 0)
			return 0f;
		return Math.min ((double) state.getMatchCount () / count, (double) state.getWindowMatches () / windowLength);
	}

	/**
	 * Drops every char for which Character.isWhitespace holds, so spacing and indentation changes
	 * do not affect the diff.
	 */
	private static String stripWhitespace (String line)
	{
		StringBuilder sb;
		sb = new StringBuilder ();
		for (int i = 0; i < line.length (); i++)
		{
			char c;
			c = line.charAt (i);
			if (!Character.isWhitespace (c))
				sb.append (c);
		}
		return sb.toString ();
	}

	private static IndexPair tokenize (List strings)
	{
		StringBuilder sb;
		sb = new StringBuilder ();
		List ends;
		ends = new ArrayList ();
		for (Iterator it = strings.iterator (); it.hasNext ();)
		{
			String string;
			string = (String) it.next ();
			sb.append (stripWhitespace (string));
			// Records the last index so far, e.g. ["a b", " c"] gives "abc" with ends [1, 2]; an
			// all-whitespace line repeats the previous end, or -1 when it comes first.
			ends.add (Integer.valueOf (sb.length () - 1));
		}
		int[] endOffsets;
		endOffsets = new int[ends.size ()];
		for (int i = 0; i < ends.size (); i++)
			endOffsets[i] = ((Integer) ends.get (i)).intValue ();
		return new IndexPair (sb.toString (), endOffsets);
	}

	/**
	 * The first line is the first whose end reaches firstChar; the last is the last whose end is
	 * at most lastChar, or the first line itself if its end already passes lastChar; e.g. ends [1,
	 * 2, 5] and chars 2..4 give (1, 1). When no line reaches firstChar, both become 0.
	 */
	private static IndexPair findTokenRange (int firstChar, int lastChar, IndexPair tokens)
	{
		int firstToken;
		firstToken = -1;
		int lastToken;
		lastToken = -1;
		int[] tokenEnds;
		tokenEnds = (int[]) tokens.second;
		for (int i = 0; i < tokenEnds.length; i++)
		{
			int tokenEnd;
			tokenEnd = tokenEnds[i];
			if (firstToken == -1 && tokenEnd >= firstChar)
			{
				firstToken = i;
				lastToken = i;
			}

			if (lastChar < tokenEnd)
				break;

			lastToken = i;
		}

		if (firstToken == -1)
			firstToken = lastToken = 0;
		return new IndexPair (firstToken, lastToken);
	}
}
