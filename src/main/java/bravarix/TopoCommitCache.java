/*
 * Caches CommitInfo per commit id and builds missing entries through a CommitInfoFactory. The
 * cache is tied to the repository's shallow-commit set: updateShallowCommits discards all entries
 * when that set changes or a clean is forced. Instances come from create, which runs that first
 * update, and getInfo refuses to run before it.
 */
package bravarix;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class TopoCommitCache {
   private static final Logger log = LoggerFactory.getLogger("smartgit.core.commit");

   @NotNull
   public static TopoCommitCache create(@NotNull Repository2 repository) {
      TopoCommitCache result = new TopoCommitCache();
      result.updateShallowCommits(repository, false);
      return result;
   }

   private final Map infoByCommit = new HashMap();
   private boolean initialized;
   private Set shallowCommits = new HashSet();

   private TopoCommitCache() {
   }

   public void updateShallowCommits(@NotNull Repository2 repository, boolean forceClean) {
      this.initialized = true;
      Set newShallowCommits = Repository2.getShallowCommits(repository);
      if (!this.shallowCommits.equals(newShallowCommits) || forceClean) {
         log.debug("Shallow commits have changed, resetting topo commit cache.");
         this.infoByCommit.clear();
      }

      this.shallowCommits = new HashSet(newShallowCommits);
   }

   @NotNull
   CommitInfo getInfo(@NotNull GitOid commit, @NotNull CommitInfoFactory factory) throws CommandException {
      if (!this.initialized) {
         throw new ActionException();
      }

      // Null from the map means the commit is not cached yet. The assertion confirms no null value
      // was ever stored, and the factory's result is then cached. Factory exceptions propagate and
      // leave nothing in the cache.
      CommitInfo result = (CommitInfo)this.infoByCommit.get(commit);
      if (result == null) {
         Assertions.isTrue(!this.infoByCommit.containsKey(commit));
         result = factory.createInfo(commit);
         this.infoByCommit.put(commit, result);
      }

      return result;
   }
}
