package bravarix;

/**
 * A column that takes the remaining width; its cells are drawn without the foreground detail.
 */
public interface StretchColumn extends ColumnSpec {
}
