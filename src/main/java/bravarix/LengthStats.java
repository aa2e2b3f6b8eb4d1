/*
 * Accumulates a count and sum of lengths for SimilarityScorer; average gives the default when
 * nothing was added, else sum over count, e.g. 12 over 3 gives 4.0.
 */
package bravarix;

class LengthStats
{
	int count;
	int sum;
	private int max;

	LengthStats ()
	{
		this.max = Integer.MIN_VALUE;
	}

	protected void add (int length)
	{
		count++;
		sum += length;
		max = Math.max (max, length);
	}

	protected double average (int defaultValue)
	{
		if (count == 0)
			return defaultValue;
		else
			return (double) sum / count;
	}
}
