package bravarix;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners told, in the order they were added, that their source changed.
 */
public final class ListenerList {
  private final List<ChangeListener4> listeners = new CopyOnWriteArrayList<>();

  public void add(ChangeListener4 listener) {
    listeners.add(listener);
  }

  public void fireChanged(Object source) {
    for (ChangeListener4 listener : listeners) {
      listener.notifyChanged(source);
    }
  }
}
