package bravarix;

/**
 * The diff within changed lines: every checkInterval steps it checks its step budget.
 */
final class InnerLineDiff {
    static final int checkInterval = 1000;
}
