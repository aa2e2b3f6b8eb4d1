/*
 * Integer property with key log.graph.maxRefsLength that limits the pixel width of refs in the log
 * graph; its default is 200.
 */
package bravarix;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class MaxRefsLengthProp extends @QPropDescI
	(
		key = "log.graph.maxRefsLength",
		desc = "Use this system property to specify the maximum horizontal space (in pixels) which may be occupied by refs in the Log graph. If there are more refs than maximum available space, display will be truncated by an 'N refs' box.",
		def = 200
	)
	IntProperty {
}
