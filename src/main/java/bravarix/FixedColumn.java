package bravarix;

/**
 * A column that cannot be hidden and is always packed to its content.
 */
public interface FixedColumn extends ColumnSpec {
}
