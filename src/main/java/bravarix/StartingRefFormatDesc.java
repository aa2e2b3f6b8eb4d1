/*
 * Declares the string property tagGrouping.startingRefFormat, which BlameModel reads once to
 * choose a RefStartingMode.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

class StartingRefFormatDesc extends @QPropDescS(key = "tagGrouping.startingRefFormat", desc = "The format how the 'starting' refs will be displayed, either `none`, `short` or `full`.") StringProperty {

}
