/*
 * A final class with no fields, constructors or methods declared.
 */
package bravarix;

public final class Segmenter {
}
