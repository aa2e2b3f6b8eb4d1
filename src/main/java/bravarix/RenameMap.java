/*
 * Indexes one set of copy and rename pairs by new path and by old path; the new-path index is the
 * map passed in, kept as given. When several pairs share a source path, the first one met during
 * iteration, whose order a HashMap does not define, is indexed, and the others are only logged at
 * debug level.
 */
package bravarix;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class RenameMap {
	private static final Logger log = LoggerFactory.getLogger("smartgit.log.rename");
	private final Map byNewPath;
	private final Map byOldPath;

	RenameMap(Map pathToPair) {
		this.byNewPath = pathToPair;
		this.byOldPath = new HashMap();
		Iterator iterator = pathToPair.values().iterator();

		while(iterator.hasNext()) {
			CopyRenamePair pair = (CopyRenamePair)iterator.next();
			RepoPath oldPath = pair.getSource();
			if (this.byOldPath.containsKey(oldPath)) {
				if (log.isDebugEnabled()) {
					log.debug("Multiple RENAME-entries with the same old path.");
				}
			} else {
				this.byOldPath.put(oldPath, pair);
			}
		}

	}

	@Nullable
	public CopyRenamePair getByNewPath(RepoPath newPath) {
		return (CopyRenamePair)this.byNewPath.get(newPath);
	}

	@Nullable
	public CopyRenamePair getByOldPath(RepoPath oldPath) {
		return (CopyRenamePair)this.byOldPath.get(oldPath);
	}
}
