/*
 * Debug switch, off by default and applied without restart; GraphRowRenderer holds it for its
 * subclasses.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class SkipDrawingGraphProperty extends @QPropDescB(
    key = "debug.log.graph.skipDrawingGraph",
    def = false,
    needsRestart = false,
    desc = "Internal debug property"
) BooleanProperty {
}
