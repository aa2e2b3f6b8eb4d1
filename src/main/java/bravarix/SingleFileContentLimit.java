/*
 * Declares an integer setting, default Integer.MAX_VALUE and applied without restart, capping the
 * removed files checked by content when tracing one file's origin.
 */
package bravarix;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class SingleFileContentLimit extends @QPropDescI(key = "renameDetection.contentDetectionFileLimit.singleFile", def = 2147483647, needsRestart = false, desc = "Specifies the maximum amount of removed files for which the expensive, content-related part of Git's rename detection will be performed when trying to detect the origin of a single file.") IntProperty {
}
