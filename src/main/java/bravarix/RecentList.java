/*
 * Keeps strings in most-recent-first order and stores them as a collection under a preferences
 * key. addFirst moves a string to the front and trims the list to a limit. loadFiltered replaces
 * the list with the stored strings; when blanks were dropped, it passes the cleaned list back to
 * the store through load.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

public final class RecentList {
  private final List items = new ArrayList();

  public List getItems() {
    List copy = new ArrayList(items);
    // Nulls can be held in the list (trim skips them), so they are dropped from the returned
    // read-only snapshot.
    copy.removeIf(Objects::isNull);
    return Collections.unmodifiableList(copy);
  }

  public void addFirst(String s, int limit) {
    // Removing first keeps each string once: [a,b,c] with addFirst(b,2) becomes [b,a,c], then trim
    // drops c, leaving [b,a].
    items.remove(s);
    items.add(0, s);
    trim(limit);
  }

  public void load(String key, Preferences prefs) {
    SettingsHelper.writeCollection(key, items, prefs);
  }

  public void loadAll(String key, Preferences prefs) {
    loadFiltered(key, prefs, false);
  }

  public void loadFiltered(String key, Preferences prefs, boolean removeBlank) {
    // The ordered set keeps the stored order and drops duplicate strings.
    LinkedHashSet set = new LinkedHashSet();
    SettingsHelper.readStrings(key, set, prefs);
    boolean removed = false;
    if (removeBlank) {
      Iterator it = set.iterator();

      while(it.hasNext()) {
        String s = (String)it.next();
        if (StringUtil.isBlank(s)) {
          it.remove();
          removed = true;
        }
      }
    }

    CollectionUtil.setAll(items, set);
    // Stores the list again only if blanks were removed, so a clean load causes no write.
    if (removed) {
      load(key, prefs);
    }
  }

  // keeps at most limit non-null entries
  private void trim(int limit) {
    Iterator it = items.iterator();

    while(it.hasNext()) {
      String s = (String)it.next();
      if (s != null && --limit < 0) {
        it.remove();
      }
    }
  }
}
