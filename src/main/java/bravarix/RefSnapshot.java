/*
 * Captures the repository's refs at one moment as a map from CommitRef to commit id. Along with it
 * come annotated tag details, HEAD's branch and commit, the configured default branch, and how
 * long reading the refs took. readRefs reads all refs and can drop tags and remote branches
 * through include and exclude regexes from the user config. It resolves each ref to a commit
 * through resolveRef, then adds HEAD. Static helpers build a ReachabilityIndex from a snapshot and
 * list its tag refs.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescB;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevObject;
import org.eclipse.jgit.revwalk.RevTag;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefSnapshot {
   private static final Comparator byName = Comparator.comparing(CommitRef::getRefName);
   private static final Logger log = LoggerFactory.getLogger("smartgit.core");
   /**
    * When false, peeled refs are resolved from their stored peeled id without parsing objects, and
    * no TagInfo is loaded; the default is true.
    */
   private static final boolean loadTagDetails = (new @QPropDescB(key = "core.tags.loadDetails",
         def = true,
         desc = "By default, SmartGit will load and display the tag author and message for annotated tags. For large repositories, this may be expensive. Set this option to `false` to skip loading this information."
   ) LoadTagDetailsOption()).getValue();
   private final GitOid headCommit;
   private final CommitRef headRef;
   private final Map commitsByRef;
   private final Map tagsByRef;
   @NotNull
   private final CommitRef defaultBranch;
   /**
    * Duration of repository.getRefs() alone, in milliseconds.
    */
   private final long loadMillis;

   public static RefSnapshot readRefs(Repository2 repository, boolean filterRemote) throws CommandException {
      ConfigStore configStore = repository.getUserConfig();
      Pattern excludeRemoteBranchesPattern = null;
      Pattern includeRemoteBranchesPattern = null;
      Pattern excludeTagsPattern = null;
      Pattern includeTagsPattern = null;
      // Without filterRemote the patterns stay null, and matchesFilter excludes nothing when both
      // patterns are null.
      if (filterRemote) {
         excludeRemoteBranchesPattern = compilePattern(configStore.getString("smartgit", "refLimit", "remoteBranchExcludeRegEx"));
         includeRemoteBranchesPattern = compilePattern(configStore.getString("smartgit", "refLimit", "remoteBranchIncludeRegEx"));
         excludeTagsPattern = compilePattern(configStore.getString("smartgit", "refLimit", "tagExcludeRegEx"));
         includeTagsPattern = compilePattern(configStore.getString("smartgit", "refLimit", "tagIncludeRegEx"));
      }

     Map commitsByRef = new HashMap();
     Map tagsByRef = new HashMap();
     long timeStart = System.currentTimeMillis();
     List jgitRefs = repository.getRefs();
     long timeEnd = System.currentTimeMillis();

      for(Ref jgitRef: (List<Ref>)jgitRefs) {
         CommitRef eclipseRef = CommitRef.fromName(jgitRef.getName());
         String shortName = eclipseRef.getShortName();
         // Only tags and remote branches are checked, against short names such as origin/main or
         // v1.0. Local branches, other refs and refs/remotes/git-svn are never dropped by the
         // regexes.
         if (eclipseRef.isTag() && matchesFilter(shortName, includeTagsPattern, excludeTagsPattern)
             || eclipseRef.isRemote(false) && matchesFilter(shortName, includeRemoteBranchesPattern, excludeRemoteBranchesPattern)) {
           log.info(" ... excluded by regex.");
            continue;
         }

         IndexPair targetAndTag = resolveRef(jgitRef, repository);
         GitOid head = (GitOid)targetAndTag.first;
         // Refs that have no id, point at a missing or invalid object, or do not lead to a commit
         // resolve to null and are left out of the snapshot.
         if (head == null) {
            continue;
         }

         RevTag annotatedTag = (RevTag)targetAndTag.second;
         // Tag details are kept only for refs under refs/tags/.
         if (annotatedTag != null && eclipseRef.isTag()) {
            tagsByRef.put(eclipseRef, TagInfo.fromTag(annotatedTag));
         }

         commitsByRef.put(eclipseRef, head);
      }

     IndexPair targetAndCommit = readHead(repository);
     CommitRef headRef = (CommitRef)targetAndCommit.first;
     GitOid headCommitX = (GitOid)targetAndCommit.second;
      // HEAD enters the map only when it resolves to a commit. If its branch was not among the
      // refs just read, the branch is added with HEAD's commit, so a non-null headRef then has an
      // entry.
      if (headCommitX != null) {
         commitsByRef.put(CommitRef.HEAD, headCommitX);
         if (headRef != null && !commitsByRef.containsKey(headRef)) {
           log.debug("The current branch '" + headRef+ "' is not present in the read ref-state; this may indicate a temporary inconsistency in the repository. The internal ref-state will now be fixed to include the current branch, too.");
            commitsByRef.put(headRef, headCommitX);
         }
      }

    CommitRef defaultBranch = ConfigStore.getDefaultBranch(configStore);
      return new RefSnapshot(headCommitX, headRef, commitsByRef, tagsByRef, defaultBranch, timeEnd - timeStart);
   }

   @Nullable
   public static GitOid commitOf(@NotNull Repository2 repository, @NotNull Ref jgitRef) {
      return (GitOid)resolveRef(jgitRef, repository).first;
   }

   /**
    * Returns (branch ref, commit) when HEAD is symbolic and its target resolves, and (null, HEAD's
    * id) when HEAD is not symbolic or has no target. It returns (null, null) when there is no HEAD
    * or its branch does not resolve. I/O and argument errors become CommandException.
    */
   @NotNull
   public static IndexPair readHead(Repository2 repository) throws CommandException {
      try {
         Ref headRef = repository.findRef("HEAD");
         if (headRef == null) {
            return new IndexPair((Object)null, (Object)null);
         } else {
            Ref target = headRef.getTarget();
            if (!headRef.isSymbolic() || target == null) {
               ObjectId headId = headRef.getObjectId();
               return new IndexPair((Object)null, IdConverter.wrapNullable(headId));
            } else {
               String branchName = target.getName();
               GitOid headCommit = repository.resolveSpec(CommitRef.fromName(branchName));
               if (headCommit == null) {
                  return new IndexPair((Object)null, (Object)null);
               } else {
                  return new IndexPair(CommitRef.fromName(branchName), headCommit);
               }
            }
         }
      } catch (IOException | IllegalArgumentException e) {
         throw new CommandException(e);
      }
   }

   /**
    * Feeds every ref of the snapshot, HEAD included, into a new ReachabilityIndex together with
    * its commit.
    */
   @NotNull
   public static ReachabilityIndex indexByCommit(@NotNull RefSnapshot rroRefSnapshot) {
      ReachabilityIndex result = ReachabilityIndex.create();
      for (CommitRef ref : (Set<CommitRef>)rroRefSnapshot.getRefs()) {
         result.add(rroRefSnapshot.getCommit(ref), ref);
      }

      return result;
   }

   /**
    * The order follows the backing HashMap's key set and is therefore unspecified.
    */
   public static List listTags(RefSnapshot rroRefSnapshot) {
      List result = new ArrayList();

      for (CommitRef ref : (Set<CommitRef>)rroRefSnapshot.getRefs()) {
         if (ref.isTag()) {
            result.add(ref);
         }
      }
      return result;
   }

   private RefSnapshot(@Nullable GitOid headCommit, @Nullable CommitRef headRef, @NotNull Map commitsByRef, @NotNull Map tagsByRef, @NotNull CommitRef defaultBranch, long loadMillis) {
      this.headCommit = headCommit;
      this.headRef = headRef;
      this.commitsByRef = commitsByRef;
      this.tagsByRef = tagsByRef;
      this.defaultBranch = defaultBranch;
      this.loadMillis = loadMillis;
   }

   @NotNull
   public Set getRefs() {
      Set result = Collections.unmodifiableSet(this.commitsByRef.keySet());
      return result;
   }

   @NotNull
   public GitOid getCommit(@NotNull CommitRef ref) {
      GitOid result = (GitOid)this.commitsByRef.get(ref);
      return result;
   }

   /**
    * Returns (commit id, annotated tag or null), or (null, null) when the ref has no usable
    * commit; failures are logged at debug level and not thrown.
    */
   @NotNull
   private static IndexPair resolveRef(@NotNull Ref jgitRef, @NotNull Repository2 repository) {
      ObjectId objectId = jgitRef.getObjectId();
      if (objectId != null && !ObjectId.zeroId().equals(objectId)) {
         try {
            // Fast path: a peeled ref already knows the object its tag points to, so nothing is
            // read; if the peeled id is null, the ref's own id is used.
            if (!loadTagDetails && jgitRef.isPeeled()) {
               ObjectId peeledId = jgitRef.getPeeledObjectId();
               return new IndexPair(IdConverter.toSha(peeledId != null ? peeledId : objectId), (Object)null);
            } else {
               RevObject object = repository.parseAny(objectId);
               if (object == null) {
                 log.debug("Ref '" + jgitRef+ "' points to an invalid object.");
                  return new IndexPair((Object)null, (Object)null);
               } else {
                  // Peeling follows tag objects down to their target, so a tag of a tree or blob
                  // is found here to be a non-commit and is dropped.
                  RevObject peeled = repository.peel(object);
                  if (!(peeled instanceof RevCommit)) {
                    log.debug("Ref '" + jgitRef+ "' does not point to a commit.");
                     return new IndexPair((Object)null, (Object)null);
                  } else {
                     GitOid commitId = IdConverter.toSha(peeled);
                     // Only annotated tags carry tag details.
                     if (loadTagDetails && object instanceof RevTag) {
                        RevTag annotatedTag = repository.parseTag(objectId);
                        return new IndexPair(commitId, annotatedTag);
                     } else {
                        return new IndexPair(commitId, (Object)null);
                     }
                  }
               }
            }
         } catch (MissingObjectException e) {
           log.debug("Ref '" + jgitRef+ "' points to missing commit.");
            return new IndexPair((Object)null, (Object)null);
         } catch (IOException | IllegalArgumentException e) {
           log.debug(e.getMessage(), e);
            return new IndexPair((Object)null, (Object)null);
         }
      } else {
         log.debug("Ref '" + jgitRef+ "' has no objectId.");
         return new IndexPair((Object)null, (Object)null);
      }
   }

   // Returns true if the name is excluded: it does not match a given include pattern, or it matches the exclude pattern.
   private static boolean matchesFilter(String branchName, @Nullable Pattern includePattern, @Nullable Pattern excludePattern) {
      // Include wins over exclude. With include release/.* and exclude .*, release/1 is kept and
      // main is excluded. With only an exclude pattern, names that do not match it are kept.
      if (includePattern != null && includePattern.matcher(branchName).matches()) {
         return false;
      } else if (excludePattern != null && excludePattern.matcher(branchName).matches()) {
         return true;
      } else {
         return includePattern != null;
      }
   }

   @Nullable
   private static Pattern compilePattern(String patternText) {
      // A missing config value and an invalid regex both yield null, so a bad pattern turns that
      // filter off instead of failing readRefs; syntax errors are logged at error level.
      if (patternText == null) {
         return null;
      } else {
          try {
              return Pattern.compile(patternText);
          } catch (PatternSyntaxException e) {
              log.error(e.getMessage(), e);
              return null;
          }
      }
   }
}
