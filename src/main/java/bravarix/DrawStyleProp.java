/*
 * Declares the integer option that sets how docking tab folders are drawn, with default 2 and
 * maximum 3.
 */
package bravarix;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class DrawStyleProp extends @QPropDescI(
		key="docktabFolder.drawStyle",
		max=3,
		def=2,
		desc="This option configures how the docking tab folder controls will be shown.")
	IntProperty {}
