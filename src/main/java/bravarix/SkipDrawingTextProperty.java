/*
 * Debug switch, off by default and applied without restart; when set, SkippableColumn paints no
 * rows.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class SkipDrawingTextProperty extends @QPropDescB(
    key = "debug.log.graph.skipDrawingText",
    def = false,
    needsRestart = false,
    desc = "Internal debug property"
) BooleanProperty {
}
