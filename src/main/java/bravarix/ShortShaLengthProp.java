/*
 * Integer setting core.shortShaLength, limited to 4..40 with a default of 8, read by ShortIds.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescI;

class ShortShaLengthProp extends com.miratra.q.core.prop.@QPropDescI(key = "core.shortShaLength", min = 4, max = 40, def = 8, desc = "The length of a short commit ID to be used by SmartGit (mainly for displaying).") IntProperty {
}
