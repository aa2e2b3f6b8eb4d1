/*
 * Declares a boolean setting, default true, for using memory-mapped files in low-level Git file
 * access.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescB;

class MmapOption extends com.miratra.q.core.prop.@QPropDescB(key = "core.jgit.useMmap", def = true, desc = "This option specifies whether to use memory-mapped files to speed up low-level access to Git files") BooleanProperty {
}
