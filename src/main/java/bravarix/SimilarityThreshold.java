/*
 * Declares an integer setting bounded to -1 through 100, default -1 and applied without restart,
 * giving the minimum score for two files to count as renamed.
 */
package bravarix;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class SimilarityThreshold extends @QPropDescI(key = "renameDetection.similarityThreshold", min = -1, max = 100, def = -1, needsRestart = false, desc = "Specifies the minimum required score for two files being considered as renamed:\n# `-1` denotes the internal default\n# `0` will match additions\\/removals regardless of their content\n# `100` will only detect exact matches") IntProperty {
}
