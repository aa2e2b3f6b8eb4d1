/*
 * Integer setting, default 50 and capped at 100, that CompareOptions divides by 100 into a change
 * ratio.
 */
package bravarix;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class InnerlineThresholdProp extends @QPropDescI(key = "compare.innerlineChangeThreshold", max = 100, def = 50, desc = "The maximum ratio of changed vs. unchanged tokens (in percent) up to which an inner-line change detection will be performed.") IntProperty {
}
