/*
 * Integer setting, default 3, that CompareOptions reads once and passes to InnerlineComparator as
 * a minimum block size.
 */
package bravarix;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class InnerlineMinLinesProp extends @QPropDescI(key = "compare.innerlineChangeThresholdMinLines", def = 3, desc = "The minimum size of a block (in lines) which will be considered as significant for the changed vs. unchanged tokens ration.") IntProperty {
}
