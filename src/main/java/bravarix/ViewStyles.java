/*
 * Lists the colour schemes a view can use; DEFAULT is the only value.
 */
package bravarix;

public enum ViewStyles {
    DEFAULT
}
