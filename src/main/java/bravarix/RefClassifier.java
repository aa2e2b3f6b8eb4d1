/*
 * Sorts a list of HeadRef entries into display groups and returns the groups joined in a fixed
 * order. Remote-flagged refs are paired with their upstream from BranchTracking when that upstream
 * is also in the input. Valid refs are collected first and are later split by whether some branch
 * tracks them. The rest become tag, HEAD or other entries. Ahead and behind counts are carried
 * only on pairs built from remote-flagged refs that have a configured upstream.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class RefClassifier {
    public RefClassifier() {
    }

    @NotNull
    public static List classifyRefs(@NotNull List refs, @NotNull BranchTracking model) {
        // An empty input returns the shared empty list, so callers must not add to the result.
        if (refs.isEmpty()) {
            List emptyList = Collections.emptyList();
            return emptyList;
        } else {
            // Indexes every input ref by its CommitRef so that an upstream's HeadRef can be found;
            // a later duplicate replaces an earlier one.
            Map<CommitRef, HeadRef> map = new HashMap();
            for (HeadRef item : (List<HeadRef>)refs) {
                map.put(item.getRef(), item);
            }

            List untrackedRemotesUnlinked = new ArrayList(5);
            List untrackedRemotesMissingUpstream = new ArrayList(5);
            List untrackedRemotes = new ArrayList(5);
            List trackedRemotes = new ArrayList(5);
            List trackedRemotesUnlinked = new ArrayList(5);
            List tags = new ArrayList(5);
            List others = new ArrayList(5);
            List remoteRefs = new ArrayList(5);

            for (HeadRef ref : (List<HeadRef>)refs) {
                if (ref.isRemote()) {
                    IndexPair commitCount = getCommitCounts(ref);
                    Integer aheadCount = (Integer)commitCount.first;
                    Integer behindCount = (Integer)commitCount.second;
                    CommitRef upstreamRef = model.getUpstream(ref.getRef());
                    if (upstreamRef != null) {
                        HeadRef upstreamCommit = (HeadRef)map.get(upstreamRef);
                        if (upstreamCommit != null) {
                            String source = ref.getSource();
                            String dest = upstreamRef.getShortName();
                            String destShort;
                            // Strips the source name from the end of the upstream's short name:
                            // source main with upstream origin/main yields origin. Without that
                            // suffix the full name is kept.
                            if (dest.endsWith("/" + source)) {
                                destShort = dest.substring(0, dest.length() - source.length() - 1);
                            } else {
                                destShort = dest;
                            }

                            trackedRemotes.add(new RefPair(null, null, ref, source, upstreamCommit, destShort, aheadCount, behindCount, false));
                        } else {
                            // Tracking is configured, but the upstream is absent from the input,
                            // so the pair keeps its counts with no upstream side.
                            untrackedRemotesMissingUpstream.add(new RefPair(null, null, ref, ref.getSource(), null, null, aheadCount, behindCount, false));
                        }
                    } else {
                        untrackedRemotesUnlinked.add(new RefPair(ref, ref.getSource(), null, null, null, null, null, null, false));
                    }
                } else if (ref.isValid()) {
                    remoteRefs.add(ref);
                } else if (ref.getTag() != null) {
                    tags.add(new RefPair(ref, ref.getSource(), false));
                } else if (ref.isHead()) {
                    untrackedRemotesUnlinked.add(new RefPair(ref, "HEAD", false));
                } else {
                    others.add(new RefPair(ref, ref.getSource(), ref.isSymbolic()));
                }
            }

            // refs already shown as an upstream of a paired branch are not listed again
            for (RefPair trackedBranch : (List<RefPair>)trackedRemotes) {
                // Removal matches by equals against the stored HeadRef and drops its first
                // occurrence from the valid refs.
                remoteRefs.remove(trackedBranch.getUpstreamRef());
            }

            for (HeadRef remoteBranch : (List<HeadRef>)remoteRefs) {
                // Valid refs that no branch tracks go to trackedRemotesUnlinked; those with a
                // downstream become upstream-only pairs in untrackedRemotes.
                if (!model.hasDownstream(remoteBranch.getRef())) {
                    trackedRemotesUnlinked.add(new RefPair(remoteBranch, remoteBranch.getSource(), false));
                } else {
                    untrackedRemotes.add(new RefPair(null, null, null, null, remoteBranch, remoteBranch.getSource(), null, null, false));
                }
            }

            // The order of the groups here is the order of the returned list.
            List result = CollectionUtil.concat(untrackedRemotesUnlinked, untrackedRemotesMissingUpstream, trackedRemotes, untrackedRemotes, trackedRemotesUnlinked, tags, others);
            return result;
        }
    }

    @NotNull
    private static IndexPair getCommitCounts(@NotNull HeadRef ref) {
        Integer aheadCount = ref.getRank();
        Integer behindCount = ref.getDepth();
        // A zero count and a missing count both become null, so the two cases are treated the
        // same.
        if (aheadCount == null || aheadCount == 0) {
            aheadCount = null;
        }

        if (behindCount == null || behindCount == 0) {
            behindCount = null;
        }

        return new IndexPair(aheadCount, behindCount);
    }
}
