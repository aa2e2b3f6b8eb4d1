/*
 * Builds the ref pairs shown as labels for a graph node.
 */
package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface RefPairSource {
    @NotNull
    List createRefPairs(@NotNull RefNode node);
}
