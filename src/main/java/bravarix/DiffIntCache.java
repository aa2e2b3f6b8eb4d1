/*
 * Final subclass of DiffNodeIndexes that declares no members of its own.
 */
package bravarix;

public final class DiffIntCache extends DiffNodeIndexes {
}
