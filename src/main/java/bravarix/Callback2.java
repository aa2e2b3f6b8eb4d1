/*
 * Callback with a single no-argument execute method and no result.
 */
package bravarix;

public interface Callback2 {


    void execute();

}
