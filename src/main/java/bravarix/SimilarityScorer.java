/*
 * Scores how well an AlignedBlock matches the token range start..end of a TokenizedText as the
 * product of three factors. The first comes from the share of equal line pairs and of their
 * characters, the second from the average length of runs of consecutive equal lines, and the third
 * from the count of equal lines. When the range does not span a full line in between, tokens on
 * its first and last lines outside the range also count toward the line totals. Exponents and
 * saturation caps damp blocks that match little.
 */
package bravarix;

public class SimilarityScorer
{
	public static double score (int start, int end, AlignedBlock match, TokenizedText tokens)
	{
		TokenPosition firstToken;
		firstToken = tokens.getToken (start);
		TokenPosition lastToken;
		lastToken = tokens.getToken (end);
		int firstTokenLine;
		firstTokenLine = firstToken.line;
		int lastTokenLine;
		lastTokenLine = lastToken.line;
		int firstLineOffset;
		firstLineOffset = tokens.getOffset (firstTokenLine);
		int lastLineOffset;
		// The next line's offset minus one is the index of this line's last token; TokenizedText
		// keeps one offset entry past its last line for this lookup.
		lastLineOffset = tokens.getOffset (lastTokenLine + 1) - 1;
		String[] tokenStrings;
		tokenStrings = tokens.getTokens ();

		LengthStats lineLength;
		lineLength = new LengthStats ();
		LengthStats matchedLineLength;
		matchedLineLength = new LengthStats ();
		LengthStats segmentLength_;
		segmentLength_ = new LengthStats ();

		int segmentLength;
		segmentLength = 0;
		boolean multiLine;
		multiLine = firstTokenLine + 1 < lastTokenLine;
		if (!multiLine)
			for (int i = firstLineOffset; i < start; i++)
			{
				lineLength.add (tokenStrings[i].length ());
			}

		String[] leftLines;
		leftLines = match.getLeftLines ();
		String[] rightLines;
		rightLines = match.getRightLines ();
		Assertions.isTrue (leftLines.length == rightLines.length);
		for (int i = 0; i < leftLines.length; i++)
		{
			int previousSegmentLength;
			previousSegmentLength = segmentLength;
			String leftLine;
			leftLine = leftLines[i];
			String rightLine;
			rightLine = rightLines[i];
			// Equal pairs count as matched and extend the current run; unequal pairs add the
			// longer length; a pair with one null side adds the present side; every non-equal pair
			// resets the run to 0.
			if (leftLine != null && rightLine != null)
			{
				if (leftLine.equals (rightLine))
				{
					matchedLineLength.add (leftLine.length ());
					lineLength.add (leftLine.length ());
					segmentLength++;
				}
				else
				{
					lineLength.add (Math.max (leftLine.length (), rightLine.length ()));
					segmentLength = 0;
				}
			}
			else if (leftLine != null)
			{
				lineLength.add (leftLine.length ());
				segmentLength = 0;
			}
			else
			{
				lineLength.add (rightLine.length ());
				segmentLength = 0;
			}
			// A run is recorded when it ends, e.g. equal, equal, changed records a run of 2 at the
			// changed pair.
			if (segmentLength == 0 && previousSegmentLength > 0)
				segmentLength_.add (previousSegmentLength);
		}

		if (!multiLine)
			for (int i = end + 1; i <= lastLineOffset; i++)
			{
				lineLength.add (tokenStrings[i].length ());
			}

		// A run still open at the end of the block is recorded here.
		if (segmentLength > 0)
			segmentLength_.add (segmentLength);

		double totalLines;
		totalLines = lineLength.count;
		double matchedLines;
		matchedLines = matchedLineLength.count;
		double maxTokenLength;
		maxTokenLength = Math.min (1.5, matchedLineLength.sum / 50.0);
		double maxLineCount;
		maxLineCount = Math.min (2.0, matchedLines / 30.0);
		double matchedTokenLength_;
		// E.g. 25 matched of 50 characters gives exponent 0.5 and 1 - 0.5^0.5 ≈ 0.293; 3 of 4
		// lines gives exponent 0.1 and 1 - 0.25^0.1 ≈ 0.129; the larger, 0.293, is kept.
		matchedTokenLength_ = Math.max (
			1.0 - Math.pow (1.0 - (double) matchedLineLength.sum / lineLength.sum, maxTokenLength),
			1.0 - Math.pow (1.0 - matchedLines / totalLines, maxLineCount));

		double averageSegmentLength;
		averageSegmentLength = segmentLength_.average (0);
		int numPotentiallyMissedLines;
		numPotentiallyMissedLines = lastTokenLine - firstTokenLine - 1;
		if (start == firstLineOffset)
			numPotentiallyMissedLines++;
		if (end == lastLineOffset)
			numPotentiallyMissedLines++;
		int saturatedSegmentLength;
		// Zero or fewer falls back to caps of 5 and 10; e.g. 2 gives 2 and 2, so an average run of
		// 1 yields 0.5 and 3 matched lines yield min(1, 3/2) = 1.
		saturatedSegmentLength = numPotentiallyMissedLines <= 0 ? 5 : Math.min (5, numPotentiallyMissedLines);
		int saturatedLineCount;
		saturatedLineCount = numPotentiallyMissedLines <= 0 ? 10 : Math.min (10, numPotentiallyMissedLines);
		double segmentLengthCoefficient;
		segmentLengthCoefficient = Math.min (1.0, averageSegmentLength / saturatedSegmentLength);
		double lineCountCoefficient;
		lineCountCoefficient = Math.min (1.0, matchedLines / saturatedLineCount);
		double score;
		score = matchedTokenLength_ * segmentLengthCoefficient * lineCountCoefficient;
		return score;
	}
}
