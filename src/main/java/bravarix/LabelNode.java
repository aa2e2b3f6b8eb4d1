/*
 * Exposes a node's children as a raw list that may be null.
 */
package bravarix;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface LabelNode {
    @Nullable
    List getChildren(boolean create);
}
