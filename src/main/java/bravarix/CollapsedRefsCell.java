/*
 * Stands for all ref entries that were folded into one "N refs" label, and lists them when asked
 * for details. fillDetails splits the refs into branches and tags and sorts each list. It then
 * shortens runs of numbered tags through collapseSequences and writes both lists under bold
 * headings.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.Nullable;

class CollapsedRefsCell extends GraphElement {

	private final int rowIndex;
	private final Color textColor;
	private final Color borderColor;
	private final RowStyle style;
	private final List refGroups;
	/**
	 * Sum of getCount over all entries, so an entry holding several refs counts each of them.
	 */
	private final int refTotal;

	protected CollapsedRefsCell(List refs, int idx, Color color, Color borderColor, RowStyle style, AbstractGraphCell2 graph) {
		super(graph, Integer.MAX_VALUE);
		refGroups = refs;
		rowIndex = idx;
		textColor = color;
		this.borderColor = borderColor;
		this.style = style;
		int count = 0;
		for (RefEntry entry : (List<RefEntry>)refs) {
			count += entry.getCount();
		}
		refTotal = count;
	}
	
	@Override
	public int paint(int x, int y, int depth,  boolean alternate, RowStyle context, GC gc, boolean ref2) {
		setStartSize(x, depth);
		int idx = x;
		// Drawn at the given x.
		int x2 = LabelPainter.drawLabel(idx, y, depth, gc, this.refTotal + " refs", false, textColor, borderColor, textColor, style, null, ref2, Integer.MAX_VALUE);
		setEndPos(x2);
		return x2;
	}

	protected List getRefGroups() {
		return refGroups;
	}
	
	protected void fillDetails( CellRenderer2 view) {
		List branches = new ArrayList<>();
		List tags = new ArrayList<>();
		for (RefEntry entry : (List<RefEntry>)refGroups) {
			for (IndexPair p : (Iterable<IndexPair>) entry) {
				// Refs that have a kind are listed as tags, all others as branches.
				GitRef ref = (GitRef)p.first;
				( ref.getKind() != null ? tags : branches).add(ref.getName());
			}
		}
		if (branches.size() > 0) {
			view.setBold(true);
			view.append("Branches:");
			view.setBold(false);
			branches.sort(CompareUtil.nameOrder);
			// The test comes after the decrement, so up to 21 names appear before "..." replaces
			// the rest; a line break precedes each line.
			int count = 20;
			for (String branch : (List<String>)branches) {
				view.appendNewlines(1);
				if ((count--) < 0) {
					view.append("...");
					break;
				}
				view.append(branch);
			}
		}
		if (tags.size() > 0) {
			if (branches.size() > 0) {
				view.appendNewlines(2);
			}
			view.setBold(true);
			view.append("Tags:");
			view.setBold(false);
			tags.sort(CompareUtil.nameOrder);
			collapseSequences(tags, "tags");
			int count = 20;
			for (String tag : (List<String>)tags) {
				view.appendNewlines(1);
				if ((count--) < 0) {
					view.append("...");
					break;
				}
				view.append(tag);
			}
		}
	}

	// replaces runs of at least three consecutively numbered names by a single summary entry
	private void collapseSequences(List tags, String kind) {
		String prefixWithoutNumbers = null;
		int i = 0;
		int replaceFrom = 0;
		int replaceStartNumber = 0;
		int replaceEndNumber = 0;
		// Example: rel1, rel2, rel3, x. rel1 starts a run expecting rel2, and rel2 and rel3 extend
		// it. x ends the run, the three names become one entry, and i drops by 2 so x is checked
		// again at its new index 1.
		while (i < tags.size()) {
			String s = (String)tags.get(i);
			if (prefixWithoutNumbers != null) {
				// Only the exact next number extends a run, so runs are found only where the sort
				// puts consecutive numbers side by side.
				if ((prefixWithoutNumbers + replaceEndNumber).equals(s)) {
					replaceEndNumber++;
					i++;
					continue;
				}
				i -= replaceRun(prefixWithoutNumbers, replaceFrom, replaceStartNumber, replaceEndNumber, tags, kind);
				prefixWithoutNumbers = null;
			}
			// The string that ended a run may itself start a new one.
			IndexPair prefixAndNumbers = splitNumericSuffix(s);
			if (prefixAndNumbers != null) {
				prefixWithoutNumbers = (String)prefixAndNumbers.first;
				replaceFrom = i;
				replaceStartNumber = (Integer)prefixAndNumbers.second;
				replaceEndNumber = replaceStartNumber + 1;
			}
			i++;
		}
		if (prefixWithoutNumbers != null) {
			replaceRun(prefixWithoutNumbers, replaceFrom, replaceStartNumber, replaceEndNumber, tags, kind);
		}
	}

	@Nullable
	private IndexPair splitNumericSuffix(String s) {
		// Returns the prefix and number, or null in these cases: no trailing digits, an all-digit
		// name, a non-digit only at the first character, a number with leading zeros, or a number
		// too large for an int.
		int i = s.length();
		while (i-- > 0) {
			char ch = s.charAt(i);
			if (ch >= '0' && ch <= '9')
				continue;
			String numString = s.substring(i + 1);
			if (numString.length() == 0 || i == 0)
				return null;
			try {
				String withoutSuffix = s.substring(0, i + 1);
				int number = Integer.parseInt(numString);
				String recodedNumber = withoutSuffix + number;
				if (recodedNumber.equals(s)) { // only accept numbers without leading zeros
					return new IndexPair(withoutSuffix, number);
				}
			} catch (NumberFormatException e) {}
			break;
		}
		return null;
	}

	/**
	 * Runs shorter than 3 stay unchanged. Longer runs become one summary such as "rel1 ... rel3 (3
	 * tags)". Returns the net number of entries removed (runLength - 1), so the caller can shift
	 * its index.
	 */
	private int replaceRun(String prefixWithoutNumbers, int replaceFrom, int replaceStartNumber, int replaceEndNumber, List<String> tags, String resourceName) {
		int runLength = replaceEndNumber - replaceStartNumber;
		if (runLength < 3)
			return 0; 
		for (int j = 0; j < runLength; j++) {
			tags.remove(replaceFrom);
		}
		tags.add(replaceFrom, prefixWithoutNumbers + replaceStartNumber + " ... " + prefixWithoutNumbers + (replaceEndNumber - 1) + " (" + runLength + " " + resourceName + ")");
		return runLength - 1;
	}
}
