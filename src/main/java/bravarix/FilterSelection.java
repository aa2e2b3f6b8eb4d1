/*
 * Current revision set, whether the filter applies to refs, and listeners added for changes.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FilterSelection {

  @Nullable
  RevisionSet getCurrent();

  void setSelection(@Nullable RevisionSet selection);

  boolean isOnRefs();

  void setOnRefs(boolean onRefs);

  void addChangeListener(@NotNull ChangeListener4 listener);
}
