/*
 * Declares the string property for the symbol drawn for a space.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescS;

class SpaceSymbolProp extends com.miratra.q.core.prop.@QPropDescS(key = "styledtext.whitespace.space", def = "·", desc = "The symbol used for drawing the space character.") StringProperty {
}
