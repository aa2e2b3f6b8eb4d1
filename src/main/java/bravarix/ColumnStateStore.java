/*
 * Hands out column states per table ID, each backed by a child node of one preferences node and
 * cached after first use. load first moves data from an older layout into the child node named by
 * the ID. That layout is a ".keys" list with ".value.<key>" children.
 */
package bravarix;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class ColumnStateStore implements ColumnStateSource {

  private final Map states;
  private final Preferences store;

  /**
   * The work runs inside store.executeAsync. Removing the old keys entry and each copied child
   * means a later load finds nothing left to migrate.
   */
  public static ColumnStateStore load(final String id, final Preferences store) {
    return Assertions.notNull(store.executeAsync(() -> {
      final Preferences preferences = store.ensureChild(id);
      final ConfigGroup keys = store.getValue(id + ".keys");
      if (keys != null) {
        store.remove(id + ".keys");

        for (final String key : (List<String>)SettingsHelper.toList(keys)) {
          final Preferences childPreferences = store.getChild(id + ".value." + key);
          if (childPreferences != null) {
            final Map map = childPreferences.toMap();
            preferences.ensureChild(key).putAll(map);
            store.remove(id + ".value." + key);
          }
        }
      }
      return new ColumnStateStore(preferences);
    }));
  }

  private ColumnStateStore(final Preferences store) {
    this.states = new HashMap<>();
    this.store = store;
  }

  @Override
  public ColumnState getState(@NotNull final String id) {
    // The cache is read and filled inside executeAsync, so repeated calls with the same ID return
    // the same PersistedColumnState instance.
    return Assertions.notNull(store.executeAsync(() -> {
      ColumnState state = (ColumnState)this.states.get(id);
      if (state == null) {
        final Preferences preferences = store.ensureChild(id);
        state = new PersistedColumnState(preferences);
        this.states.put(id, state);
      }
      return state;
    }));
  }

}
