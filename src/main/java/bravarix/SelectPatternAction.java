/*
 * Menu entry named after one remembered pattern. Choosing it puts that pattern into the search
 * field and searches at once; the null flag leaves the regex setting unchanged.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

final class SelectPatternAction extends Action {
	private final SearchField field;
	private final String pattern;

	public SelectPatternAction(@NotNull SearchField searchWidget, String pattern) {
		this.field = searchWidget;
		this.pattern = pattern;
		this.setName(pattern);
	}

	@Override
	protected void doPerform() {
		this.field.setPattern(this.pattern, (Boolean)null, true);
	}
}
