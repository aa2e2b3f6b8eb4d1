/*
 * Implements Differ without declaring any fields or methods of its own.
 */
package bravarix;

public final class NullDiffer implements Differ {
}
