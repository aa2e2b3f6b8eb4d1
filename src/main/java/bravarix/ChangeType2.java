/*
 * Kinds of difference a tracked path shows between a commit and one parent.
 */
package bravarix;

enum ChangeType2 {
    CHANGE,
    ADDITION,
    DELETION
}
