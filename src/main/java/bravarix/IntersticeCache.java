package bravarix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Interstices of the synchronized panels, in scroll order, found by object or by position on
 * the common scroll axis.
 */
final class IntersticeCache {
  private final List<Interstices> entries = new ArrayList<>();

  /**
   * @param interstices one Interstices per object, with a range for each of the panels
   */
  void update(@NotNull Iterator interstices, @NotNull List panels) {
    entries.clear();
    while (interstices.hasNext()) {
      entries.add((Interstices) interstices.next());
    }
  }

  @Nullable
  Interstices findByObject(@NotNull Object object) {
    for (Interstices entry : entries) {
      if (entry.getObject() == object) {
        return entry;
      }
    }
    return null;
  }

  @Nullable
  Interstices findAtY(int y) {
    for (Interstices entry : entries) {
      if (entry.getGlobalRange().contains(y)) {
        return entry;
      }
    }
    return null;
  }

  int getHeight() {
    return entries.isEmpty() ? 0 : entries.get(entries.size() - 1).getGlobalRange().end;
  }
}
