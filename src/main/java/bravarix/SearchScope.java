/*
 * Which files a search covers: all files, only files in HEAD, or only files missing from HEAD.
 */
package bravarix;

public enum SearchScope
{
    all,
    onlyHead,
    notInHead;
}
