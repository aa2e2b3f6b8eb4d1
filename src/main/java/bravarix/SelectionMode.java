/*
 * Selection modes that TextEditorPane reports through getSelectionMode.
 */
package bravarix;

public enum SelectionMode {
  NONE, BLOCKS, CHARACTERS;
}
