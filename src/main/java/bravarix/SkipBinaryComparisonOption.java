/*
 * Boolean option that BinaryFileDetails reads to skip a binary file's length and digest. It
 * defaults to false, applies without a restart and also accepts an alternate key.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class SkipBinaryComparisonOption extends @QPropDescB(key = "compare.skipBinaryComparison", def = false, needsRestart = false, alternates = "compare.skip-binary-comparison",
    desc = "To disable the comparison of binary files set this option to `true`. This may be useful"
        + " if you usually have large binary files in your repository. When read, these files may slow down"
        + " certain views, e.g. the *Changes* view.")
BooleanProperty{

}
