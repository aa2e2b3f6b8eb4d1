/*
 * Declares an integer setting in bytes, default 1000000, above which files count as large for
 * rename detection. A hyphenated key is accepted as an alternate.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescI;

class SimilarityFileSizeLimit extends com.miratra.q.core.prop.@QPropDescI(key = "core.jgit.similarityFileSizeLimit", def = 1000000, desc = "The detection of renamed files is by default disabled for very large files. Use this option to adjust when a file is considered 'large'. The value should be given in bytes.", alternates = "core.jgit.similarity-file-size-limit") IntProperty {
}
