/*
 * Holds an optional list and hands out a read-only view of it, or null when none is set.
 */
package bravarix;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class ListHolder {

  @Nullable
  private List list;

  @Nullable
  public final List getList() {
    return list != null ? Collections.unmodifiableList(list) : null;
  }

  public final void setList(@Nullable List list) {
    this.list = list;
  }
}
