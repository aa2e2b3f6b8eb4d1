/*
 * A boolean setting, "table.copySelectionWithCtrlC", with a default of true, declared through its
 * annotation.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class CopySelectionOption extends @QPropDescB(key = "table.copySelectionWithCtrlC", def = true, desc =
  "This option defines whether Ctrl+C or Cmd+C is used for copying selected rows for all table controls.") BooleanProperty {
}
