/*
 * Debug switch, off by default; when set, SkippableColumn skips width computation, using 10
 * pixels, and skips painting.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class SkipPreparingTextProperty extends @QPropDescB(
    key = "debug.log.graph.skipPreparingText",
    def = false,
    needsRestart = false,
    desc = "Internal debug property"
) BooleanProperty {
}
