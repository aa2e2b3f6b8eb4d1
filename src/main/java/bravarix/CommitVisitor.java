/*
 * Callback for CommitGraphCache.walk; returning false stops the walk.
 */
package bravarix;

public interface CommitVisitor {
  boolean consume(CommitNode2 commit) throws DetectionException;
}
