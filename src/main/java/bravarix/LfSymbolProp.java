/*
 * Declares the string property for the symbol drawn at a line-feed ending.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescS;

class LfSymbolProp extends com.miratra.q.core.prop.@QPropDescS(key = "styledtext.lineEnding.lf", def = "↲", desc = "The symbol used for drawing the Unix line-ending (\\\\n).", suggestions = "↲,⤶,␊,⬇") StringProperty {
}
