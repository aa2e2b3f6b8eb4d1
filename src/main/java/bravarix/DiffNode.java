package bravarix;

/**
 * A line of one side of a diff, linked to the line it is paired with on the other side.
 */
public interface DiffNode {

   DiffNode getCounterpart();

   Object getChange();
}
