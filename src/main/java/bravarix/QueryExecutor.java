/*
 * Runs a QueryAction; the call may fail with CommandException.
 */
package bravarix;

public interface QueryExecutor {
    void runQuery(QueryAction action) throws CommandException;
}
