/*
 * Declares a boolean setting, defaulting to true and applied without restart, for handling path
 * names written by very old Git versions.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescB;

class BackwardCompatUnicodePaths extends com.miratra.q.core.prop.@QPropDescB(key = "core.tree.filter.backwardCompatibilityWithNonUnicodeGitOnWindows", def = true, needsRestart = false, desc = "Set to `false` to drop backward-compatibility for unicode path names created with very old Git versions.") BooleanProperty {
}
