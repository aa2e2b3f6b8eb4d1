package bravarix;

import java.util.HashMap;

/**
 * The entry a LineIndex keeps for each of its line keys.
 */
final class LineIndexMap extends HashMap<LineKey, Object> {
}
