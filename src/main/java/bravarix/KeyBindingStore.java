/*
 * Keeps the user's keystroke for each action in memory and mirrors it to a preferences group. load
 * first migrates entries from a legacy node into the group and then builds the store. The store's
 * constructor reads every entry of the group back into the map. Each later change to the map is
 * followed by an asynchronous rewrite of the whole group.
 */
package bravarix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class KeyBindingStore {

    private final Map keyStrokes;
    private final ConfigGroup store;

    public static KeyBindingStore load(String nodeName, String groupName, Preferences prefs) {
        List mappings = null;
        Preferences legacy = prefs.getChild(nodeName);
        if (legacy != null) {
            ConfigGroup oldGroup = legacy.getValue("id-keystroke-mapping");
            if (oldGroup != null) {
                // Legacy children without an id map to null; the others become (id, stroke) pairs,
                // read under the lowercase "keystroke" key.
                mappings = oldGroup.convertParts(child -> {
                    String id = child.get("id", null);
                    if (id == null) {
                        return null;
                    }
                    Descriptor stroke = Descriptor.parse("keystroke", child);
                    return new IndexPair(id, stroke);
                });
            }

            // The legacy node is removed once read, even when it held no mapping group, so a later
            // load finds nothing to migrate.
            prefs.remove(nodeName);
        }

        ConfigGroup group = prefs.requireValue(groupName);
        if (mappings != null) {
            // Migrated pairs are written under the current keys "action" and "keyStroke" before
            // the store is built, so the constructor reads them like any other entry.
            group.setParts(mappings, (entry, target) -> {
                IndexPair pair = (IndexPair) entry;
                target.put("action", (String) pair.first);
                Descriptor.save("keyStroke", (Descriptor) pair.second, target);
            });
        }

        return new KeyBindingStore(group);
    }

    private KeyBindingStore(@NotNull ConfigGroup group) {
        super();
        this.keyStrokes = new HashMap();
        this.store = group;
        // Entries without an action are skipped; when an action repeats, the stroke of its last
        // entry wins.
        group.forEach((Consumer<Preferences>) (node) -> {
            String action = node.get("action", null);
            if (action == null) {
                return;
            }

            Descriptor stroke = Descriptor.parse("keyStroke", node);
            this.keyStrokes.put(ActionId.of(action), stroke);
        });
    }

    @Nullable
    public Descriptor getKeyStroke(ActionId actionId, @Nullable Descriptor fallback) {
        // A key stored with a null stroke returns null, not fallback, because HashMap.getOrDefault
        // falls back only for absent keys; a cleared binding therefore stays cleared.
        return (Descriptor)this.keyStrokes.getOrDefault(actionId, fallback);
    }

    public void replaceAll(@NotNull Map strokes) {
        this.keyStrokes.clear();
        this.addAll(strokes);
    }

    public void addAll(@NotNull Map strokes) {
        this.keyStrokes.putAll(strokes);
        this.save();
    }

    private void save() {
        // The task reads keyStrokes when it runs, not when it is scheduled. It rebuilds the group
        // from scratch, sorted by action id, so the saved order does not depend on HashMap order.
        this.store.executeAsync(() -> {
            this.store.clear();
            List ids = new ArrayList(this.keyStrokes.keySet());
            ids.sort(new ActionKeyComparator(this));
            for (ActionId id : (List<ActionId>) ids) {
                Descriptor stroke = (Descriptor) this.keyStrokes.get(id);
                Preferences node = this.store.createPart();
                node.put("action", id.getValue());
                Descriptor.save("keyStroke", stroke, node);
            }
            return null;
        });
    }
}
