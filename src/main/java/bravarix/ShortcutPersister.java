/*
 * Binding store for a ShortcutRegistry. It reads key strokes from the registry's scheme, passing
 * along the default descriptor from the registry's action store. When saving, it keeps only the
 * entries that differ from those defaults.
 */
package bravarix;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ShortcutPersister implements BindingStore {
    final ShortcutRegistry owner;

    ShortcutPersister(ShortcutRegistry registry) {
        this.owner = registry;
    }

    @Override
    @Nullable
    public Descriptor getKeyStroke(final @NotNull ActionId actionId) {
        return owner.scheme.getKeyStroke(actionId, owner.store.getDescriptor(actionId));
    }

    @Override
    public void replaceAll(final @NotNull Map modifications) {
        // Keys from the store are added so that an action missing from modifications is also
        // checked: its value is null, and it is stored only if its default is non-null.
        final Set keys = new HashSet<>(modifications.keySet());
        keys.addAll(owner.store.getKeys());

        // Only entries that differ from the defaults are stored
        final Map toassign = new HashMap<>();
        for (final ActionId actionId : (Set<ActionId>) keys) {
            final Descriptor keyStroke = (Descriptor) modifications.get(actionId);
            if (Objects.equals(keyStroke, owner.store.getDescriptor(actionId))) {
                continue;
            }
            toassign.put(actionId, keyStroke);
        }
        owner.scheme.replaceAll(toassign);
        owner.bindings.disposeAll();
    }
}
