/*
 * Integer setting, default 3, that CompareOptions uses as the small identical equal threshold.
 */
package bravarix;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class SmallIdenticalEqualProp extends @QPropDescI(key = "compare.innerlineChangeThresholdSmallIdenticalEqual", def = 3, desc = "The maximum amount of equal tokens which may be added to bigger, surrounding change.") IntProperty {
}
