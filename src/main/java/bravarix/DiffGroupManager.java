package bravarix;

public interface DiffGroupManager {

  public TextEditorSettings getSettings();

  /**
   * Adds the new file to the manager.
   *
   * @param file to add
   */
  void addGroup(DiffGroup file);

  /**
   * Removes the file from the manager.
   *
   * @param file to remove
   */
  void removeGroup(DiffGroup file);
}
