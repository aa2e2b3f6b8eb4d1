/*
 * A RevWalk over a given ObjectReader that also carries its Repository2 for code in this package.
 */
package bravarix;

import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;

class WalkWithContext extends RevWalk {
    final Repository2 context;

    WalkWithContext(Repository2 context, ObjectReader or) {
        super(or);

        this.context = context;
    }

    public void initializeShallowCommits(RevCommit commit) {
        // Shallow commit information is not initialized here.
    }
}
