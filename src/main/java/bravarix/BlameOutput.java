package bravarix;

import java.util.Map;

/**
 * Receives the messages, the repository and the growing result of a blame run.
 */
public interface BlameOutput {

  void report(String message);

  void report(RepositoryHandle repository);

  void report(BlameResult result, LogPartial partial, int completed, int total) throws AlreadyDoneException;

  LogPartial getPartial(NodeCache cache, GitOid startCommit, Map headers, BlameResult result, int completed, int total, ManagedRepository session) throws DetectionException;
}
