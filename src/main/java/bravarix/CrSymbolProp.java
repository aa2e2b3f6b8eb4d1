/*
 * Declares the string property for the carriage-return symbol, with suggested alternatives.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescS;

class CrSymbolProp extends com.miratra.q.core.prop.@QPropDescS(key = "styledtext.lineEnding.cr", def = "⭰", desc = "The symbol used for drawing the old MacOS line-ending (\\\\r).", suggestions = "⭰,⏎,␍,⬅") StringProperty {
}
