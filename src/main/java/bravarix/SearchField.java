/*
 * Base of a search box that ties a TableModel text widget to an optional SearchPatterns history
 * and a delayed search. Text edits notify pattern listeners at once and schedule a
 * DelayedSearchTask. When that task runs, it records the text in the patterns and calls the
 * subclass's update(true). The context menu lists remembered patterns as SelectPatternAction
 * items, followed by the remember and forget actions, which track changes through
 * addChangeListener.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A search field with an optional filter.
 */
public abstract class SearchField implements ArchiveInfo {
	/**
	 * Holds PatternsChangeListener instances. They are called only while patterns is non-null.
	 */
	private final List changeListeners;
	private final PatternList patternList;
	private final TableOptions contextMenuPopulator;
	final TableModel widget;
	private final RememberPatternAction rememberAction;
	private final ForgetPatternAction forgetAction;
	private final DelayedRunnable searchTask;
	@Nullable
	SearchPatterns patterns;
	private boolean enabled;

	public abstract void update(boolean immediate);

	protected SearchField(@NotNull TableModel widget, @Nullable TableOptions menuFiller) {
		this.changeListeners = new ArrayList();
		this.patternList = new PatternList();
		this.enabled = true;
		this.widget = widget;
		this.contextMenuPopulator = menuFiller;
		// Delay of 200, with this field passed as the ArchiveInfo owner of the task.
		this.searchTask = new DelayedSearchTask(this, 200, true, this);
		// Listeners are notified on each edit, so action enablement follows the text right away,
		// while the search itself waits for the delay.
		widget.addTextChangeListener(() -> {
			this.fireChanged();
			this.searchTask.schedule();
		});
		this.rememberAction = new RememberPatternAction(this, widget);
		this.forgetAction = new ForgetPatternAction(this, widget);
		widget.setChangeListener((builder) -> {
			this.populateMenu(builder);
		});
	}

	public final void refresh() {
		this.update(false);
	}

	@Nullable
	public final String getPattern() {
		return this.widget.getText();
	}

	public final void setPattern(@Nullable String pattern, @Nullable Boolean regularExpressions, boolean searchImmediately) {
		// Acts only if the text differs, or if a non-null regex flag differs from the current one.
		// When patterns is null, the current flag counts as false. Example: same text with a null
		// flag does nothing.
		if (!Objects.equals(pattern, this.widget.getText()) || regularExpressions != null && (this.patterns != null && this.patterns.isRegularExpressions()) != regularExpressions) {
			this.widget.setText(pattern);
			if (this.patterns != null && regularExpressions != null) {
				this.patterns.setRegularExpressions(regularExpressions);
			}

			this.notifyPatternsChanged();
			if (searchImmediately) {
				// runImmediately makes the search happen now rather than after the delay.
				this.searchTask.runImmediately();
			}

		}
	}

	public final boolean isRegularExpressions() {
		return this.patterns != null && this.patterns.isRegularExpressions();
	}

	@Nullable
	public final SearchPatterns getPatterns() {
		return this.patterns;
	}

	public final void reset() {
		this.widget.focus();
		if (this.widget.getText() != null) {
			this.widget.setText((String)null);
		}

		// The search runs even when the text was already empty.
		this.searchTask.runImmediately();
	}

	final void addChangeListener(PatternsChangeListener listener) {
		this.changeListeners.add(listener);
	}

	final void notifyPatternsChanged() {
		this.fireChanged();
	}

	protected final void setPatternItems(List patterns) {
		this.patternList.setPatterns(patterns);
	}

	private void fireChanged() {
		if (this.patterns == null) {
			return;
		}
		for (Iterator iterator = this.changeListeners.iterator(); iterator.hasNext();) {
			PatternsChangeListener listener = (PatternsChangeListener)iterator.next();
			listener.notifyChanged(this.patterns);
		}
	}

	/**
	 * The caller's own entries come first, then a separator, then one SelectPatternAction per
	 * remembered pattern in list order, then another separator, then remember and forget.
	 */
	private void populateMenu(MenuBuilder builder) {
		if (this.contextMenuPopulator != null) {
			this.contextMenuPopulator.populate(builder);
		}
		if (this.patterns != null) {
			builder.refreshSeparator();
			for (Iterator iterator = this.patterns.getPatterns().iterator(); iterator.hasNext();) {
				String pattern = (String)iterator.next();
				SelectPatternAction action = new SelectPatternAction(this, pattern);
				builder.addItem(action);
			}

			builder.refreshSeparator();
			builder.addItem(this.rememberAction);
			builder.addItem(this.forgetAction);
		}

	}
}
