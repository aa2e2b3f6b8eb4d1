/*
 * Names the three ways a window can be shown: normal, maximized or fullscreen.
 */
package bravarix;

public enum WindowState {
   normal, maximized, fullscreen
}
