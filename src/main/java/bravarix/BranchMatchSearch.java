/*
 * Finds the next node whose name satisfies a typed search string and selects it in the repository
 * view, as the findMatch step of an incremental search. The flags value sets the start point and
 * direction, and the scan wraps around the node list so that each position is tested at most once.
 */
package bravarix;

import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public final class BranchMatchSearch extends IncrementalSearch {
    private final SelectableNodeView repository;
    private final RefMatcher matcher;

    public static BranchMatchSearch create(@NotNull SelectableNodeView repository, @NotNull RefMatcher matcher) {
        return new BranchMatchSearch(repository, matcher);
    }

    private BranchMatchSearch(@NotNull SelectableNodeView repository, @NotNull RefMatcher matcher) {
        super(repository.getControl());
        this.repository = repository;
        this.matcher = matcher;
    }

    @Override
    protected boolean findMatch(@NotNull String userString, int flags) {
        List branches = this.repository.getNodes();
        int numNodes = branches.size();
        if (numNodes == 0) {
            return false;
        } else {
            // A selection missing from the list gives indexOf -1, which max turns into 0, so the
            // scan still has a valid start.
            int currentNode = Math.max(branches.indexOf(this.repository.getSelectedNode()), 0);
            int offset;
            // Flags -2 and 2 start at the first or the last node; -1 and 1 step one node off the
            // selection before scanning backward or forward; 0 rescans from the selection itself.
            if (flags == -2) {
                currentNode = 0;
                offset = 1;
            } else if (flags == -1) {
                currentNode = this.wrapIndex(currentNode - 1, numNodes);
                offset = -1;
            } else if (flags == 0) {
                offset = 1;
            } else if (flags == 1) {
                currentNode = this.wrapIndex(currentNode + 1, numNodes);
                offset = 1;
            } else {
                if (flags != 2) {
                    throw new ActionException("unexpected " + flags);
                }

                currentNode = numNodes - 1;
                offset = -1;
            }

            Predicate p = PropertyMatchers.NAME.matcher(userString);

            for(int test = 0; test < numNodes; ++test) {
                LinkSource node = (LinkSource)branches.get(currentNode);
                if (node != null && this.matcher.matches(node, p)) {
                    this.repository.select(true, new LinkSource[]{node});
                    return true;
                }

                currentNode = this.wrapIndex(currentNode + offset, numNodes);
            }

            return false;
        }
    }
}
