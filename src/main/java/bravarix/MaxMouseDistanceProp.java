/*
 * Declares the integer option, default 9, for the largest mouse down-to-up distance a docking tab
 * folder still handles.
 */
package bravarix;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class MaxMouseDistanceProp extends @QPropDescI(
		key="docktabFolder.maxMouseDownUpDistance",
		def=9,
		desc="This option configures the maximum distance between the mouse down and mouse up event so the latter still will be processed.")
	IntProperty {}
