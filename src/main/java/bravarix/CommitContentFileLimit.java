/*
 * Declares an integer setting, default 200 and applied without restart, that caps how many added
 * or removed files per commit get content-based rename detection; one alternate key is listed.
 */
package bravarix;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class CommitContentFileLimit extends @QPropDescI(key = "renameDetection.contentDetectionFileLimit.commit", def = 200, needsRestart = false, desc = "Specifies the maximum amount of added//removed files for which the expensive, content-related part of Git's rename detection will be performed for entire commits.", alternates = "renameDetection.contentDetectionFileLimit") IntProperty {
}
