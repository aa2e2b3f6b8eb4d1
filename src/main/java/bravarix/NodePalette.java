/*
 * A ColorPalette that also keeps the LabelNode heading the lane, set once and returned as is by
 * getHead.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * The lane a graph node starts.
 */
public final class NodePalette extends ColorPalette {
    private final LabelNode head;

    public NodePalette(@NotNull Object data, @NotNull LabelNode head) {
        super(data);
        this.head = head;
    }

    @NotNull
    public LabelNode getHead() {
        return head;
    }
}
