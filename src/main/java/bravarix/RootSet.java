/*
 * Interface through which implementations expose the Repository2 they work on.
 */
package bravarix;

public interface RootSet {
    Repository2 getRepository();
}
