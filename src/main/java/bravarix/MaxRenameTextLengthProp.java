/*
 * Integer property with key log.graph.maxRenameTextLength that limits rename text in characters;
 * its default is 30.
 */
package bravarix;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class MaxRenameTextLengthProp extends @QPropDescI
	(
		key = "log.graph.maxRenameTextLength",
		desc = "Use this system property to specify the maximum length (in characters) which may be used to denote renames. If the default rename text will exceed this limit, a shortened version of the rename text will be displayed.",
		def = 30
	)
	IntProperty {
}
