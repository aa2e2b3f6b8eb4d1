/*
 * Boolean option, on by default and applied without a restart, that decides whether the table
 * scrolls to its selection.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class ScrollToSelectionOption extends @QPropDescB(key = "table.scrollToSelection", def = true, needsRestart = false, desc =
  "By default, the table scrolls to selection, e.g. after resorting. To disable that behavior, set this option to `false`.") BooleanProperty {
}
