/*
 * Declares the integer setting syntax.timeout: the milliseconds allowed for syntax coloring, 1000
 * by default, limited to 50 through 10000, and applied without a restart.
 */
package bravarix;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class SyntaxTimeoutOption extends @QPropDescI(
		key = "syntax.timeout",
		desc =
				"This option configures the time in ms for syntax coloring. If the syntax coloring takes longer, it will be aborted.",
		def = 1000,
		min = 50,
		max = 10000,
		needsRestart = false
) IntProperty
{

}
