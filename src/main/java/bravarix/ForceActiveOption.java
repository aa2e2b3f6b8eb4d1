/*
 * Declares the boolean option, off by default and applied without a restart, that showWindow reads
 * to decide whether to force a newly opened shell active.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class ForceActiveOption extends @QPropDescB(
   key = "window.forceActive",
   def = false,
   needsRestart = false,
   alternates = "forceActive.window",
   desc = "Determines whether a new window should be forced to get activated. On certain Linux systems this seems to be necessary, because otherwise it won't get activated automatically."
) BooleanProperty {
}
