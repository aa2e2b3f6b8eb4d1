/*
 * Callback that takes one commit node and returns whether the walk should go on; GenerationWalker
 * stops when it gets false.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

interface NodeProcessor2 {
    boolean process(@NotNull CommitNode2 node) throws CommandException;
}
