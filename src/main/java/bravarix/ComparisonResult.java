package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The changes from a file at the parent commit (beforeKey) to the file at a commit (key).
 */
public final class ComparisonResult {

  @NotNull
  private final List hunks;
  @NotNull
  private final KeyedValue key;
  @NotNull
  private final KeyedValue beforeKey;
  @Nullable
  private final Object innerChanges;

  public ComparisonResult(@NotNull List hunks, @NotNull KeyedValue key, @NotNull KeyedValue beforeKey, @Nullable Object innerChanges) {
    this.hunks = hunks;
    this.key = key;
    this.beforeKey = beforeKey;
    this.innerChanges = innerChanges;
  }

  @NotNull
  public List getHunks() {
    return hunks;
  }

  @NotNull
  public KeyedValue getCommitId() {
    return key;
  }

  @NotNull
  public KeyedValue getBeforeKey() {
    return beforeKey;
  }
}
