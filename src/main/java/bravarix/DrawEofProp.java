/*
 * Declares the boolean property that turns line-ending symbol drawing on or off without restart.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescB;

class DrawEofProp extends com.miratra.q.core.prop.@QPropDescB(key = "styledtext.drawEof", def = true, needsRestart = false, desc = "Set to `false` to disable any drawing of line-ending symbols.") BooleanProperty {
}
