/*
 * Declares an integer setting under the key ui.window.allowedMonitorOutset, 16 by default and
 * applied without a restart.
 */
package bravarix;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class AllowedMonitorOutsetProperty extends @QPropDescI(key = "ui.window.allowedMonitorOutset", def = 16, needsRestart = false, desc =
  // @formatter:off
  "This value configures how many pixels a window might be placed outside the monitor bounds until it will be shifted."
  // @formatter:on
  ) IntProperty {
}
