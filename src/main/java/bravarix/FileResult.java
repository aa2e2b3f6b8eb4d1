/*
 * Holds the result of grouping refs: a list of GroupEntry items, extra refs outside any group, a
 * flag for more results, the grouping config, and a map from CommitRef to the commit it resolved
 * to. EMPTY is a shared instance with nothing in it.
 */
package bravarix;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileResult {

    public static final FileResult EMPTY = new FileResult(Collections.emptyList(), Collections.emptyList(), false, TagGroupingConfig.EMPTY, Collections.emptyMap());

    private final List<GroupEntry> entries;
    private final List extra;

    private final boolean hasMore;
    private final TagGroupingConfig summary;
    private final Map mapping;


    /**
     * Returns the refs of every entry, in order, followed by the extra refs, as one new list.
     */
    public static List flatten(FileResult entries) {
        return (List) Stream.concat(
                entries.entries.stream().map(e -> ((GroupEntry) e).getRefs()).flatMap(Collection::stream),
                entries.extra.stream())
                .collect(Collectors.toList());
    }

    FileResult(List entries, List extra, boolean hasMore, TagGroupingConfig summary, Map mapping) {
        // The two lists are wrapped read-only, while the mapping is stored as passed in.
        this.entries = Collections.unmodifiableList(entries);
        this.extra = Collections.unmodifiableList(extra);
        this.hasMore = hasMore;
        this.summary = summary;
        this.mapping = mapping;
    }

    @Override
    public String toString() {
        // Lists the entries, adding a !MORE suffix when hasMore is set.
        return entries + (hasMore ? "!MORE" : "");
    }

    @NotNull
    public List getEntries() {
        return entries;
    }

    @NotNull
    public List getExtra() {
        return extra;
    }



    public boolean hasMore() {
        return hasMore;
    }

    public TagGroupingConfig getSummary() {
        return summary;
    }

    public int size() {
        return entries.size();
    }

    @Nullable
    public GitOid find(@NotNull CommitRef key) {
        // Null when the key is not in the mapping.
        return (GitOid)mapping.get(key);
    }
}
