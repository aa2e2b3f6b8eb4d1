/*
 * Immutable event carrying the editor whose lines changed and a fromUser flag.
 */
package bravarix;

public final class LinesChangedEvent {
  private final GroupItem editor;
  private final boolean fromUser;

  public LinesChangedEvent(GroupItem editor, boolean fromUser) {
    this.editor = editor;
    this.fromUser = fromUser;
  }

  public GroupItem getEditor() {
    return this.editor;
  }

  public boolean isFromUser() {
    return this.fromUser;
  }

}
