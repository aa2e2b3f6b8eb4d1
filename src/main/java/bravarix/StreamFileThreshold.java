/*
 * Declares an integer setting in megabytes, bounded from 50 to 2000 with a default of 50, for the
 * largest Git object loaded straight into memory. Two other key spellings are accepted as
 * alternates.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescI;

class StreamFileThreshold extends com.miratra.q.core.prop.@QPropDescI(key = "core.jgit.streamFileThreshold", min = 50, max = 2000, def = 50, desc = "This option roughly specifies the maximum Git object size (in MB) to be loaded directly into memory. This helps to avoid out-of-memory-errors, but on the other hand certain operations may become slow. This value may be used to tune performance, but it should be chosen with care!", alternates = "core.jgit.streamFileTreshold,core.jgit.stream-file-treshold") IntProperty {
}
