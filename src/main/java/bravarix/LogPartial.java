package bravarix;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The file's log as far as a blame run has built it: the commit and path of every entry.
 */
final class LogPartial {

  private static final LogPartial EMPTY = new LogPartial(Collections.emptySet());

  @NotNull
  private final Set<KeyedValue> commits;

  LogPartial(@NotNull Set<KeyedValue> commits) {
    this.commits = commits;
  }

  @NotNull
  static LogPartial empty() {
    return EMPTY;
  }

  @NotNull
  Set<KeyedValue> getCommits() {
    return commits;
  }
}
