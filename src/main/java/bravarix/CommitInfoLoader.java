/*
 * Turns JGit commits into CommitInfo values and caches them per commit id. getInfo checks that the
 * repository is usable, then asks the TopoCommitCache, whose factory callback parses the commit
 * with the shared RevWalk and converts it with buildInfo. findInfo and requireInfo wrap getInfo so
 * that a missing commit gives null or a descriptive CommandException. Commit messages pass through
 * the given parser and are cut down to a configurable maximum length.
 */
package bravarix;

import java.io.IOException;
import java.nio.charset.IllegalCharsetNameException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitInfoLoader {
   private static final Logger log = LoggerFactory.getLogger("smartgit.repository");
   /**
    * Maximum message length in characters, read from the log.maxCommitMessageLength setting.
    */
   private static final int maxMessageLength = Settings.getInt("log.maxCommitMessageLength", 0, 2147483647, 65536);
   private final RevWalk revWalk;
   private final CommitMessageParser2 messageParser;
   @NotNull
   private final RepositoryHandle2 repository;
   @Nullable
   private TopoCommitCache commitCache;

   @NotNull
   public static CommitInfo buildInfo(@NotNull RevCommit revCommit, @NotNull CommitMessageParser2 messageParser) {
      GitOid commit = IdConverter.toSha(revCommit);
      GitOid tree = IdConverter.toSha(revCommit.getTree());
      RevCommit[] parentCommits = CommitParents.parentsOf(revCommit);
      List parents;
      // Null and empty parent arrays both map to the shared empty list.
      if (parentCommits != null && parentCommits.length != 0) {
         parents = new ArrayList(parentCommits.length);
         for (RevCommit parent : parentCommits) {
            parents.add(IdConverter.toSha(parent));
         }
      } else {
         parents = Collections.emptyList();
      }

      String rawMessage;
      try {
         rawMessage = revCommit.getFullMessage();
      } catch (IllegalCharsetNameException e) {
         log.debug(e.getMessage(), e);
         return CommitInfo.create(commit, tree, CommitInfo.UNKNOWN_PERSON, CommitInfo.UNKNOWN_PERSON, 0, "Invalid commit: " + e.getMessage(), null, null, parents);
      }

      PersonIdent committer = revCommit.getCommitterIdent();
      PersonIdent author = revCommit.getAuthorIdent();
      // The parser may split off metadata, and parseMessage cuts down messages that are too long.
      IndexPair parsedMessage = parseMessage(rawMessage, messageParser);
      GpgSignature signature = GpgSignature.forCommit(revCommit);
      CommitInfo result = CommitInfo.create(commit, tree, author, committer, CommitInfo.getCommitTime(revCommit), (String)parsedMessage.first, (String)parsedMessage.second, signature, parents);
      return result;
   }

   @NotNull
   public static CommitInfo requireInfo(CommitInfoLoader commitInfoLoader, GitOid commitId) throws CommandException {
      CommitInfo commitInfo = findInfo(commitInfoLoader, commitId);
      if (commitInfo == null) {
         throw new CommandException("Commit '" + commitId + "' does not exist.");
      } else {
         return commitInfo;
      }
   }

   @Nullable
   @SneakyThrows
   public static CommitInfo findInfo(CommitInfoLoader commitInfoLoader, GitOid commitId) {
      try {
         return commitInfoLoader.getInfo(commitId);
      } catch (MissingCommitException e) {
         return null;
      }
   }

   public CommitInfoLoader(@NotNull TopoCommitCache commitCache, @NotNull RevWalk revWalk, @NotNull CommitMessageParser2 messageParser, @NotNull RepositoryHandle2 repository) {
      this.commitCache = commitCache;
      this.revWalk = revWalk;
      this.messageParser = messageParser;
      this.repository = repository;
   }

   @NotNull
   public CommitInfo getInfo(@NotNull GitOid commitId) throws CommandException {
      this.repository.checkUsable();
      CommitInfo result = ((TopoCommitCache)Assertions.notNull(this.commitCache)).getInfo(commitId, (oid) -> {
         try {
            RevCommit revCommit = this.revWalk.parseCommit(IdConverter.toObjectId(oid));
            return buildInfo(revCommit, this.messageParser);
         } catch (MissingObjectException e) {
            throw new MissingCommitException(e);
         } catch (IOException | IllegalArgumentException e) {
            throw new CommandException(e);
         }
      });
      return result;
   }

   private static IndexPair parseMessage(@NotNull String rawMessage, @NotNull CommitMessageParser2 messageParser) {
      IndexPair parsed = messageParser.parseCommitMessageAndMetaData(rawMessage);
      String message = (String)parsed.first;
      String metaData = (String)parsed.second;
      // Example with a limit of 20: a 30-character message keeps its first 6 characters plus the
      // 14-character marker, giving exactly 20.
      if (message.length() <= maxMessageLength) {
         return parsed;
      } else {
         // Cut the message so that it fits the limit including the marker.
         String warningMessage = "...<truncated>";
         message = message.substring(0, maxMessageLength - warningMessage.length()) + warningMessage;
         return new IndexPair(message, metaData);
      }
   }
}
