/*
 * Declares an integer setting under the key tooltip.compactLineLimit, at least 1 and 3 by default;
 * longer tooltips first show only one line.
 */
package bravarix;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class TooltipCompactLineLimitProperty extends @QPropDescI(key = "tooltip.compactLineLimit", def = 3, min = 1, needsRestart = false, desc =
  //@formatter:off
  "If a tooltip has more lines than this property defines, it will show by default only the first line and can be expanded by pressing F1."
  //@formatter:on
  ) IntProperty {
}
