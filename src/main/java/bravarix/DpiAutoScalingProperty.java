/*
 * Declares a boolean setting under the key ui.dpiAutoScaling, false by default, for letting SWT
 * handle scaling itself.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class DpiAutoScalingProperty extends @QPropDescB(key = "ui.dpiAutoScaling", def = false, desc =
  // @formatter:off
  "This defines whether SWT should handle scaling automatically. Usually this is done on macOS and Linux."
  // @formatter:on
  ) BooleanProperty {
}
