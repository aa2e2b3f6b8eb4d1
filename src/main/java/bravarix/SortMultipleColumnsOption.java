/*
 * Declares the boolean setting, on by default, that lets rows tied in the first sort column be
 * ordered by later sort columns.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class SortMultipleColumnsOption extends @QPropDescB(
   key = "ui.table.sortByMultipleColumns",
   desc = "By default table columns are sorted by multiple columns in the reverse order of their clicks. To deactivate this feature, set this option to `false`.",
   needsRestart = false,
   def = true
) BooleanProperty {
}
