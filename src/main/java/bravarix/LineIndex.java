/*
 * Keeps the first FileResult stored for each key list and also owns one LineIndexMap.
 */
package bravarix;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Shares one FileResult between the commits that the same refs reach.
 */
final class LineIndex {
    private final Map<List<Object>, FileResult> results = new HashMap<>();
    private final LineIndexMap map = new LineIndexMap();

    @NotNull
    public FileResult intern(@NotNull List<Object> key, @NotNull FileResult result) {
        // putIfAbsent returns the earlier value or null, so the first result given for an equal
        // key wins.
        final FileResult known = results.putIfAbsent(key, result);
        return known != null ? known : result;
    }

    @NotNull
    public LineIndexMap getMap() {
        return map;
    }
}
