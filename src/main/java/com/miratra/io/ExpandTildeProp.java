/*
 * Boolean property type whose annotation carries the tilde-expansion key, default false and
 * description.
 */
package com.miratra.io;

import com.miratra.q.core.prop.QPropDescB;

class ExpandTildeProp extends com.miratra.q.core.prop.@QPropDescB(
		key = "filePathMapper.expandTildeToHome",
		def = false,
		desc = "If `true`, the `~` will be expanded to the user's home directory."
) BooleanProperty {
}
