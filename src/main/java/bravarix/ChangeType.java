/*
 * A closed set of change kinds, each a singleton printed as its one-letter code. Letter case tells
 * pairs apart, such as m for modified and M for modified in the index.
 */
package bravarix;

public final class ChangeType {
    public static final ChangeType newEntry = new ChangeType("N");
    public static final ChangeType modified = new ChangeType("m");
    public static final ChangeType modifiedInIndex = new ChangeType("M");
    public static final ChangeType reverted = new ChangeType("r");
    public static final ChangeType added = new ChangeType("A");
    public static final ChangeType copied = new ChangeType("C");
    public static final ChangeType renamed = new ChangeType("R");
    public static final ChangeType deleted = new ChangeType("D");
    public static final ChangeType unchanged = new ChangeType(" ");
    public static final ChangeType typeChanged = new ChangeType("T");
    public static final ChangeType renamedModified = new ChangeType("R");

    private static int ordinalCounter;

    private final String code;
    private final int ordinal;


    private ChangeType(String code) {
        this.code = code;
        // Ordinals follow declaration order from 0 for newEntry. ordinalCounter has no
        // initializer, so it is not reset after the constants are created.
        this.ordinal = ordinalCounter++;
    }

    @Override
    public String toString() {
        return code;
    }
}
