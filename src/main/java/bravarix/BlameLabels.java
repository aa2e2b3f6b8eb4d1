/*
 * Builds display labels for a set of blame entries: shortened author names and compact ages,
 * collected into sorted sets and into lookup maps keyed by full name or date. build measures the
 * widest age string first and attaches the new labels object to every entry. It then fills the
 * sets and a list of distinct commit infos ordered by author date. Each instance carries a stamp
 * drawn from a shared counter.
 */
package bravarix;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BlameLabels {

  /**
   * Read once at class load; turning either off keeps full names or fully formatted dates.
   */
  private static final boolean shortAuthors = Settings.getBoolean("blame.shortAuthors", true);
  private static final boolean shortDates = Settings.getBoolean("blame.shortDates", true);

  /**
   * A name that splits into one piece stays as it is. Otherwise the uppercased first letter or
   * digit of each piece is kept and delimiter pieces are dropped, so pieces [alpha, ' ', beta]
   * give AB.
   */
  @NotNull
  private static String shortAuthor(@NotNull String value) {
    if (!shortAuthors) {
      return value;
    }

    final List<String> elems = StringUtil.splitKeepDelims(value, " .", false);
    if (elems.size() == 1) {
      return elems.get(0);
    }

    final StringBuilder sb = new StringBuilder();
    for (String elem : elems) {
      if (elem.length() == 0) {
        continue;
      }
      final char firstChar = elem.charAt(0);
      if (!Character.isLetterOrDigit(firstChar)) {
        continue;
      }
      sb.append(Character.toUpperCase(firstChar));
    }

    return sb.toString();
  }

  /**
   * @param topoEntries entries to label
   * @param rootCommit  commit kept with the labels
   * @param dateFormat  DateFormat to format the dates
   * @return constructed labels for the entries
   */
  public static BlameLabels build(@NotNull Collection topoEntries, @NotNull BlameCommit rootCommit, @NotNull DateFormat dateFormat) {

    final Set unique = new HashSet();

    int maxDateLength = 0;
    final long now = System.currentTimeMillis();
    // This first pass only finds the widest age string, so the second pass can pad each date
    // toward it.
    for (BlameInfo topoEntry : (Collection<BlameInfo>) topoEntries) {
      final LineRevision entry = topoEntry.getRevision();
      if (entry == null) {
        continue;
      }
      final BlameCommit commit = entry.getCommit();
      if (commit == null) {
        continue;
      }
      final Date authorDate = commit.getInfo().getAuthorDate();
      if (authorDate == null) {
        continue;
      }
      final String dateString = formatAge(authorDate, dateFormat, now);
      maxDateLength = Math.max(maxDateLength, dateString.length());
    }
    final BlameLabels out = new BlameLabels(rootCommit);
    // Every entry points at the new labels before they are filled.
    topoEntries.forEach((Consumer<BlameInfo>) topoInfo -> topoInfo.setLabels(out));

    for (BlameInfo topoEntry : (Collection<BlameInfo>) topoEntries) {
      final CommitInfo info = topoEntry.getCommitInfo();
      if (info == null) {
        continue;
      }
      // A set of commit infos drops duplicates when several entries share a commit.
      unique.add(info);

      final String author = info.getAuthorName();
      if (author != null) {
        final String shortAuthor = shortAuthor(author);
        out.sortedAuthors.add(shortAuthor);
        out.shortAuthorByName.put(author, shortAuthor);
      }

      final Date authorDate = info.getAuthorDate();
      if (authorDate != null) {
        // Padded with spaces at index 0 toward maxDateLength.
        final String dateString = StringUtil.padAt(formatAge(authorDate, dateFormat, now), maxDateLength, 0, ' ');
        out.sortedDates.add(dateString);
        out.dateStringByDate.put(authorDate, dateString);
        maxDateLength = Math.max(maxDateLength, dateString.length());
      }
    }
    out.authors.addAll(unique);
    // Dated commits sort oldest first; when either date is null, the null ordering of
    // CompareUtil.compare is reversed.
    out.authors.sort((Comparator<CommitInfo>) (first, second) -> {
      final Date firstDate = first.getAuthorDate();
      final Date secondDate = second.getAuthorDate();
      if (firstDate != null && secondDate != null) {
        return CompareUtil.compare(firstDate, secondDate);
      }
      return -CompareUtil.compare((Object) firstDate, (Object) secondDate);
    });
    return out;
  }

  /**
   * Labels with no repository commit and no entries.
   */
  public static BlameLabels empty() {
    return new BlameLabels(null);
  }

  private final List authors = new ArrayList();
  private final SortedSet sortedAuthors = new TreeSet();
  private final SortedSet sortedDates = new TreeSet();
  private final Map shortAuthorByName = new HashMap();
  private final Map dateStringByDate = new HashMap();
  private final BlameCommit repository;

  private long stamp;

  /**
   * Shared by all instances. Each construction or refreshStamp takes the next value, so a larger
   * stamp means built or refreshed later.
   */
  private static long counter = 0;

  private BlameLabels(@Nullable BlameCommit repository) {
    this.repository = repository;
    stamp = ++BlameLabels.counter;
  }

  public List getAuthors() {
    return Collections.unmodifiableList(authors);
  }

  public Collection getSortedAuthors() {
    return Collections.unmodifiableCollection(sortedAuthors);
  }

  /**
   * Returns null for a name that build did not label.
   */
  @Nullable
  public String getShortAuthor(@Nullable String fullAuthor) {
    return (String) shortAuthorByName.get(fullAuthor);
  }

  public boolean hasAuthors() {
    return !sortedAuthors.isEmpty();
  }

  public Collection getDates() {
    return Collections.unmodifiableCollection(sortedDates);
  }

  @Nullable
  public String getDateString(@Nullable Date date) {
    return (String) dateStringByDate.get(date);
  }

  public boolean hasDates() {
    return !sortedDates.isEmpty();
  }

  @Nullable
  public BlameCommit getRepository() {
    return repository;
  }

  public long getStamp() {
    return stamp;
  }

  void refreshStamp() {
    stamp = ++counter;
  }

  /**
   * Picks the largest unit below its threshold: seconds under a minute, then minutes, hours, days,
   * and otherwise whole 365-day years; a future date gets a leading minus. For example, 90 000 ms
   * gives age 90, which divides to 1, so the result is 1m; 400 days gives 1Y.
   */
  private static String formatAge(Date authorDate, DateFormat dateFormat, long now) {
    if (!shortDates) {
      return dateFormat.format(authorDate);
    }

    long delta = now - authorDate.getTime();

    String dir = "";
    if (delta < 0) {
      delta *= -1;
      dir = "-";
    }

    long age = delta / 1000;

    delta = age;
    age /= 60;
    if (age == 0) {
      return dir + delta + "s";
    }

    delta = age;
    age /= 60;
    if (age == 0) {
      return dir + delta + "m";
    }

    delta = age;
    age /= 24;
    if (age == 0) {
      return dir + delta + "h";
    }

    delta = age;
    age /= 365;
    if (age == 0) {
      return dir + delta + "d";
    }

    return dir + age + "Y";
  }
}
