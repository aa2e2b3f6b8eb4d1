/*
 * Builds a CanonicalTreeParser for a given tree id, read through a given ObjectReader.
 */
package bravarix;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.jetbrains.annotations.NotNull;

public interface TreeParserFactory {
    CanonicalTreeParser create(@NotNull AnyObjectId treeId, @NotNull ObjectReader or);
}
