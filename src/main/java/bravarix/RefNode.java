/*
 * Base graph node holding an optional object id, a lazily created child list, and a color palette
 * that it either owns or joins.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RefNode implements LabelNode, PaletteOwner, LinkSource {
    private final GitOid repository;
    private ColorPalette cache;
    private List children;

    protected RefNode(@Nullable GitOid repository) {
        this.repository = repository;
    }

    @Override
    @NotNull
    public final ColorPalette getCache() {
        return this.cache;
    }

    @Nullable
    public GitOid getRepository() {
        return this.repository;
    }

    @Override
    @Nullable
    public final List getChildren(boolean create) {
        // With create false, the list stays null until some caller asks for it to be created.
        if (this.children == null && create) {
            this.children = new ArrayList();
        }

        return this.children;
    }

    /**
     * Either initCache or joinCache must run before getCache; initCache makes a palette for this
     * node, while joinCache attaches the node to a given one.
     */
    public final void initCache() {
        this.cache = new NodePalette(this, this);
        this.cache.attach(this);
    }

    final void joinCache(@NotNull ColorPalette cache) {
        this.cache = cache;
        cache.attach(this);
    }
}
