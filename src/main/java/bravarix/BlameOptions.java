/*
 * Holds the blame settings, backed by an AppOptions instance, together with a nullable revision
 * selection. Follow-renames and on-refs are read from AppOptions on each call, so changes made
 * there show up here, and setOnRefs writes back to it. Changing the selection or the on-refs flag
 * notifies every registered listener synchronously, in registration order, passing this instance.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The application options that a blame is requested with, and the revisions the Navigation log
 * is filtered to.
 */
public final class BlameOptions implements FilterSelection {

  /**
   * Every caller that uses DEFAULT shares this one instance and the single AppOptions it was built
   * with.
   */
  public static final BlameOptions DEFAULT = new BlameOptions(new AppOptions());

  @NotNull
  private final AppOptions options;
  /**
   * There is no way to remove a listener, and a listener added twice is notified twice.
   */
  private final List<ChangeListener4> listeners = new ArrayList<>();
  @Nullable
  private RevisionSet current;

  public BlameOptions(@NotNull AppOptions options) {
    this.options = options;
  }

  public boolean isFollowRenames() {
    return options.getFollowRenames();
  }

  @Override
  @Nullable
  public RevisionSet getCurrent() {
    return current;
  }

  @Override
  public void setSelection(@Nullable RevisionSet selection) {
    current = selection;
    // Listeners fire even when the new selection equals the current one.
    fireChanged();
  }

  @Override
  public boolean isOnRefs() {
    return options.getOnRefsInGraph();
  }

  @Override
  public void setOnRefs(boolean onRefs) {
    options.setOnRefsInGraph(onRefs);
    fireChanged();
  }

  @Override
  public void addChangeListener(@NotNull ChangeListener4 listener) {
    listeners.add(listener);
  }

  private void fireChanged() {
    // Iterating over a copy lets a listener register more listeners during notification without a
    // ConcurrentModificationException.
    for (ChangeListener4 listener : new ArrayList<>(listeners)) {
      listener.notifyChanged(this);
    }
  }
}
