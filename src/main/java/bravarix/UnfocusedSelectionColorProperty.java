/*
 * Declares an integer percentage under the key selection.backgroundColor.unfocused, capped at 100
 * with default 15, that weights background against foreground for unfocused selections.
 */
package bravarix;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class UnfocusedSelectionColorProperty extends @QPropDescI(key = "selection.backgroundColor.unfocused", max = 100, def = 15, desc =
  //@formatter:off
  "This percentage defines the weight of the background color (0) and the foreground color (100) used for the default theme background selection color if unfocused."
  //@formatter:on
  ) IntProperty {
}
