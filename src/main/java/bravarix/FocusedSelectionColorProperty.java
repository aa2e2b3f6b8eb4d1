/*
 * Declares an integer percentage under the key selection.backgroundColor.focused, capped at 100
 * with default 25, that weights normal against selection background.
 */
package bravarix;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class FocusedSelectionColorProperty extends @QPropDescI(key = "selection.backgroundColor.focused", max = 100, def = 25, desc =
  //@formatter:off
  "This percentage defines the weight of the normal background color (0) and the selection background color (100) to use for the default theme background selection color."
  //@formatter:on
  ) IntProperty {
}
