/*
 * Declares the boolean setting, on by default, that chooses Git commit-graphs for log queries.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class CommitGraphProperty extends @QPropDescB(
		key = "nodeCache.useCommitGraph",
		def = true,
		desc = "For Log-queries, use Git commit-graphs instead of SmartGit's built-in commit cache implementation.") BooleanProperty {
}
