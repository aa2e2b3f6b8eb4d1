/*
 * Holds a copy of the pattern items a SearchField shows. Whenever setPatterns replaces them, it
 * tells each PatternListListener, passing itself as the event.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

final class PatternList implements PatternListEvent {
	private final Collection listeners;
	private final List patterns;

	public PatternList() {
		this.listeners = new ArrayList();
		this.patterns = new ArrayList();
	}

	public void setPatterns(List patternsList) {
		// Copies the entries, so later changes to the caller's list do not appear here.
		this.patterns.clear();
		this.patterns.addAll(patternsList);
		this.fireChanged();
	}

	private void fireChanged() {
		for(Iterator iterator = this.listeners.iterator(); iterator.hasNext(); ) {
			PatternListListener listener = (PatternListListener)iterator.next();
			listener.onPatternListChanged(this);
		}

	}
}
