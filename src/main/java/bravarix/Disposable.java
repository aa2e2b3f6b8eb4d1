/*
 * Keeps actions in insertion order, keyed by id. addAction names an action from the provider when
 * the action has no name of its own. getMenu looks actions up by id, initialize passes each stored
 * action to the layout's contributor, and release empties the map and sets the disposed flag.
 * initialize binds only the actions added before it is called.
 */
package bravarix;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Holds a window part's actions by id, named and bound to keys until it is released.
 */
public abstract class Disposable implements ArchiveInfo {
    private final ActionNameProvider names;
    private final SectionLayout layout;
    private final Map<ActionId, Action> actions = new LinkedHashMap<>();
    private boolean disposed;

    protected Disposable(@NotNull ActionNameProvider names, @NotNull SectionLayout layout) {
        this.names = names;
        this.layout = layout;
    }

    public final void addAction(@NotNull ActionId id, @NotNull Action action) {
        // Checks that this id has not been added before, since the map holds one action per id.
        Assertions.check(!actions.containsKey(id));
        action.setId(id);
        if (action.getName() == null) {
            action.setName(names.getName(id));
        }
        actions.put(id, action);
    }

    @NotNull
    public final ItemFilter getMenu() {
        return actions::get;
    }

    public void initialize() {
        ActionContributor keys = layout.asView();
        for (Action action : actions.values()) {
            keys.populate(action);
        }
    }

    public void release() {
        actions.clear();
        disposed = true;
    }

    public final boolean isDisposed() {
        return disposed;
    }
}
