/*
 * Records action ids and compact flags in one ordered list and replays them into a toolbar sink,
 * resolving each id through the filter during populate.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Lists toolbar items by action id; the actions come from the filter it is populated with.
 */
public final class UiBuilder implements ItemPopulator {
    /**
     * Holds only ActionId and Boolean entries, in call order, so a compact flag takes effect at
     * its place among the items.
     */
    private final List<Object> items = new ArrayList<>();

    public void add(@NotNull ActionId id) {
        items.add(id);
    }

    public void setCompact(boolean compact) {
        items.add(compact);
    }

    @Override
    public void populate(@NotNull ToolBarSink sink, @NotNull ItemFilter filter) {
        for (Object item : items) {
            if (item instanceof Boolean compact) {
                sink.setCollapsed(compact);
                continue;
            }
            Action action = filter.getAction((ActionId) item);
            if (action == null) {
                // Ids that the filter does not resolve are skipped.
                continue;
            }
            // The name is written into the action itself, so the fallback icon text persists after
            // populate.
            if (action.getIconText() == null) {
                action.setIconText(action.getName());
            }
            sink.addItem(action);
        }
    }
}
