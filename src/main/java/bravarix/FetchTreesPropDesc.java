/*
 * Declares a boolean setting, off by default and applied without restart, that makes partial
 * clones fetch missing trees on demand instead of failing.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class FetchTreesPropDesc extends @QPropDescB(
		key = "core.partialClone.fetchTreesOnDemand",
		def = false,
		needsRestart = false,
		desc = "For partial clones, by default, SmartGit will not fetch missing trees but simply fail for performance reasons. *Warning!* Changing this property to `true` will force to perform these operations but execution time may be extremely long. Instead, it's strongly recommended to re-clone the repository with all trees present.") BooleanProperty {
}
