package bravarix;

/**
 * What the indexes of the hunks a {@link HunkBuilder} builds count.
 */
public enum HunkMode {
    CHARACTERS
}
