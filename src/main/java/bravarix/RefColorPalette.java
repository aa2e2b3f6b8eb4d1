/*
 * Resolves the five theme colors once at construction and picks a fill color for a ref label from
 * the HeadRef's tag, isValid and isRemote values. Every label shares one border color and the
 * default style.
 */
package bravarix;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

public final class RefColorPalette implements StyleProvider {
    private final Color tagColor;
    private final Color localBranchColor;
    private final Color remoteBranchColor;
    private final Color otherRefColor;
    private final Color refBorderColor;

    public RefColorPalette(ThemeColorProvider map) {
        this.tagColor = map.getColor("graph.tag");
        this.localBranchColor = map.getColor("graph.branch.local");
        this.remoteBranchColor = map.getColor("graph.branch.remote");
        this.otherRefColor = map.getColor("graph.branch.other");
        this.refBorderColor = map.getColor("graph.ref.border");
    }

    @Override
    public Color getColor(GraphLabel node) {
        // Only HeadRef labels are accepted; other GraphLabel types fail this cast.
        HeadRef hnode = (HeadRef)node;
        // The checks run in order: a tag wins, then isValid takes remoteBranchColor, then isRemote
        // takes localBranchColor, and anything left gets otherRefColor.
        if (hnode.getTag() != null) {
            return this.tagColor;
        } else if (hnode.isValid()) {
            return this.remoteBranchColor;
        } else {
            return hnode.isRemote() ? this.localBranchColor : this.otherRefColor;
        }
    }

    @Override
    public Color getBorderColor() {
        return this.refBorderColor;
    }

    @NotNull
    public LabelStyle getStyle(@NotNull RefNode node) {
        LabelStyle style = LabelStyle.DEFAULT;
        return style;
    }

    @Override
    @NotNull
    public LabelStyle getStyle(@NotNull LabelNode node) {
        return this.getStyle((RefNode)node);
    }
}
