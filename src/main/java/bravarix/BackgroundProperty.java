/*
 * Integer setting that picks the log graph's background mode. It defaults to 0, needs no restart,
 * and GraphRowRenderer.paintCell reads it on each layout.
 */
package bravarix;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class BackgroundProperty extends @QPropDescI(
    key = "log.graph.background",
    def = 0,
    needsRestart = false,
    desc = "Configures background colors used in the Log graph (Journal). " +
        "0 = none, " +
        "1 = alternating rows, " +
        "2 = alternating columns, " +
        "3 = dimmed non-message columns"
) IntProperty {
}
