package bravarix;

/**
 * Told when a source's state changes other than by an edit, such as its enablement.
 */
public interface RefreshListener {
  void refresh();
}
