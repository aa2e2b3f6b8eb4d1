/*
 * Three choices of what follows a change: nothing, focusing the next change, or focusing the
 * changed editor.
 */
package bravarix;

public enum PostChangeBehavior {
  NONE,
  FOCUS_NEXT_CHANGE,
  FOCUS_CHANGED_EDITOR
}
