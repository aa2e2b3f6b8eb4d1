/*
 * A ProgressTask under another name, adding no members.
 */
package bravarix;

public interface ProgressOperation extends ProgressTask {
}
