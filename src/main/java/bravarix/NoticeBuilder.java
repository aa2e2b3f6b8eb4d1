package bravarix;

/**
 * The rich text of a detail panel or a tooltip, into which links and commit descriptions are written.
 */
public interface NoticeBuilder extends CellRenderer2 {
}
