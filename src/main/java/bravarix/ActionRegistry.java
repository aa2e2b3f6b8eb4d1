/*
 * Maps action ids to KeyBinding2 entries that hold the registered name and the default keystroke,
 * kept in registration order. register adds each id once. getName and getDescriptor look entries
 * up and throw MissingMappingException for ids that were never registered.
 */
package bravarix;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ActionRegistry implements ActionNameProvider {

    /**
     * Raw map from ActionId to KeyBinding2. LinkedHashMap keeps the order that getKeys and
     * getEntries expose read-only.
     */
    private final Map entries;

    public ActionRegistry() {
        entries = new LinkedHashMap();
    }

    @Override
    public @NotNull String getName(@NotNull ActionId actionId) {
        final KeyBinding2 item = (KeyBinding2) entries.get(actionId);
        if (item == null) {
            throw new MissingMappingException(actionId.getValue() + " missing");
        }

        return item.commandId;
    }

    public KeyBinding2 register(ActionId actionId, String name) {
        // An id may be registered only once. A name reused under another id is only reported on
        // stderr in debug mode, and the entry is still registered.
        Assertions.check(!entries.containsKey(actionId));
        if (DebugFlags.isDebug()) {
            for (Iterator iterator = entries.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iterator.next();
                KeyBinding2 item = (KeyBinding2) entry.getValue();
                if (item.commandId.equals(name)) {
                    System.err.println("Duplicate name: " + actionId + " vs. " + entry.getKey());
                    break;
                }
            }
        }
        KeyBinding2 result = new KeyBinding2(name);
        entries.put(actionId, result);
        return result;
    }

    public Set getKeys() {
        return Collections.unmodifiableSet(entries.keySet());
    }

    public Map getEntries() {
        return Collections.unmodifiableMap(entries);
    }

    public @Nullable Descriptor getDescriptor(ActionId actionId) {
        KeyBinding2 entry = (KeyBinding2) entries.get(actionId);
        if (entry == null) {
            throw new MissingMappingException("No mapping for " + actionId + " found");
        } else {
            // A registered id may still have no default keystroke, in which case null is returned.
            return entry.defaultStroke;
        }
    }

}
