/*
 * Integer setting, default 5, that CompareOptions uses as the small identical different threshold.
 */
package bravarix;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class SmallIdenticalDifferentProp extends @QPropDescI(key = "compare.innerlineChangeThresholdSmallIdenticalDifferent", def = 5, desc = "The minimum amount of different tokens which comprises a surrounding change in which small identical areas may be erased.") IntProperty {
}
