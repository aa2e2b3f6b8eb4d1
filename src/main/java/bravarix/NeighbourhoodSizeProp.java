/*
 * Integer setting, default 2, that CompareOptions uses as the small-area neighbourhood size.
 */
package bravarix;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class NeighbourhoodSizeProp extends @QPropDescI(key = "compare.innerlineChangeSmallIdenticalNeighbourhoodSize", def = 2, desc = "The number of equal/changed blocks to consider to the small-area-erasure algorithm.") IntProperty {
}
