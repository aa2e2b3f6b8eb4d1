/*
 * Declares an integer setting, default 100000000, that caps the size of the rename detection
 * matrix. No bounds are given.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescI;

class RenameMaxMatrixSize extends com.miratra.q.core.prop.@QPropDescI(key = "core.jgit.rename.maxMatrixSize", def = 100000000, desc = "Under certain circumstances an expensive rename detection matrix has to be built which is limited in size by this system property.") IntProperty {
}
