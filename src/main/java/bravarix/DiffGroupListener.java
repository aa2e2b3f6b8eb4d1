package bravarix;

public interface DiffGroupListener {

  /**
   * Called when the given group has changed.
   */
  void notifyGroupChanged(DiffGroup group);

}
