/*
 * Carries the text captured by a key pattern's numbered variables, looked up by number; EMPTY is
 * the match with no captures.
 */
package bravarix;

import java.util.HashMap;
import java.util.Map;

class KeyMatch {
    public static final KeyMatch EMPTY = new KeyMatch(new HashMap<Integer, String>());

    private final Map<Integer, String> groups;

    public KeyMatch(Map<Integer, String> groups) {
        this.groups = groups;
    }

    public String getGroup(int index) {
        return groups.get(index);
    }
}
