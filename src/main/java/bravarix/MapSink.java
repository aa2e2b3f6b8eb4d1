/*
 * ValueSink that writes a section's entries into a plain map. Scalars are stored as they are,
 * nested sections become new LinkedHashMaps filled through exportTo, and lists become ArrayLists
 * filled through saveTo, so the recursion turns a whole tree into nested collections.
 */
package bravarix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

class MapSink implements ValueSink {
    final Map target;
    final ConfigSection section;

    MapSink(ConfigSection section, Map target) {
        this.section = section;
        this.target = target;
    }

    @Override
    public void put(@NotNull String key, @NotNull String value) {
        target.put(key, value);
    }

    @Override
    public void put(@NotNull String key, @NotNull Integer value) {
        target.put(key, value);
    }

    @Override
    public void put(@NotNull String key, @NotNull Long value) {
        target.put(key, value);
    }

    @Override
    public void put(@NotNull String key, @NotNull Boolean value) {
        target.put(key, value);
    }

    @Override
    public void put(@NotNull String key, @NotNull ConfigSection value) {
        @SuppressWarnings("unchecked") Map<String, Object> child = new LinkedHashMap();

        // The child is inserted before it is filled, so the key keeps its place in the target's
        // order.
        target.put(key, child);
        value.exportTo(child);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void put(@NotNull String key, @NotNull ConfigList value) {
        List<Object> list = new ArrayList();
        target.put(key, list);
        value.saveTo(list);
    }
}
