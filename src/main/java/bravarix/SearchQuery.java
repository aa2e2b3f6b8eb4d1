/*
 * Snapshot of a file search dialog state: repository path text, scope, pattern, result rows, and
 * whether a search was still running.
 */
package bravarix;

import java.util.List;

public class SearchQuery
{
    final String repositoryPath;
    final SearchScope scope;
    final String pattern;
    /**
     * Holds the table rows captured on accept; the next dialog puts them back into its table.
     */
    final List sortKeys;
    final boolean running;

    protected SearchQuery(String repositoryPath, SearchScope scope, String pattern, List sortKeys, boolean running)
    {
        this.repositoryPath = repositoryPath;
        this.scope = scope;
        this.pattern = pattern;
        this.sortKeys = sortKeys;
        this.running = running;
    }
}
