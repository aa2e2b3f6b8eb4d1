/*
 * Declares the string property for the symbol drawn for a tab.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescS;

class TabSymbolProp extends com.miratra.q.core.prop.@QPropDescS(key = "styledtext.whitespace.tab", def = "»", desc = "The symbol used for drawing the tab character.") StringProperty {
}
