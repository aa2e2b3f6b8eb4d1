/*
 * Declares a boolean setting under the key tooltip.enabled, true by default and applied without a
 * restart, that turns multi-line tooltips off.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class TooltipEnabledProperty extends @QPropDescB(key = "tooltip.enabled", def = true, needsRestart = false, desc =
  //@formatter:off
  "This option allows to disable the multi-line tooltips."
  //@formatter:on
  ) BooleanProperty {
}
