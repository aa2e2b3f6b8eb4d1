/*
 * CommandException subtype that CommitInfoLoader throws when a commit object is missing.
 */
package bravarix;

public class MissingCommitException extends CommandException {
   public MissingCommitException(Throwable cause) {
      super(cause);
   }
}
