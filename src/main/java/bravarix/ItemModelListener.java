/*
 * Callback invoked with the changed model and a publishEvents flag.
 */
package bravarix;

public interface ItemModelListener {
  void onModelChanged(ItemModel model, boolean publishEvents);

}
