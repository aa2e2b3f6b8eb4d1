package bravarix;

/**
 * The largest number of elements a side of a diff may have.
 */
public final class DiffLimits {

    public static final DiffLimits DEFAULT = new DiffLimits(1_000_000);

    final int maxLength;

    private DiffLimits(int maxLength) {
        this.maxLength = maxLength;
    }
}
