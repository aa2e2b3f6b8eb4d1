/*
 * Pairs a blame mapper with a single keyed value. Equality and hashing use both, while toString
 * shows only the key. getStartCommit, getCommitId and getRevision all return that same key.
 * getInfo splits the key into its target path and commit ID.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * A blame mapper together with the commit whose lines are shown.
 */
public final class BlameRequest {

  @NotNull
  private final BlameMapper mapper;
  @NotNull
  private final KeyedValue key;

  public BlameRequest(@NotNull BlameMapper mapper, @NotNull KeyedValue key) {
    this.mapper = mapper;
    this.key = key;
  }

  @NotNull
  public BlameMapper getMapper() {
    return mapper;
  }

  @NotNull
  public KeyedValue getStartCommit() {
    return key;
  }

  @NotNull
  public KeyedValue getCommitId() {
    return key;
  }

  @NotNull
  public KeyedValue getRevision() {
    return key;
  }

  @NotNull
  public BlameRequestInfo getInfo() {
    // Each call builds a new info object from the key's target and key.
    return new BlameRequestInfo(key.getTarget(), key.getKey());
  }

  @NotNull
  public FilePath getFilePath() {
    return mapper.getFilePath();
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof BlameRequest && mapper.equals(((BlameRequest) obj).mapper) && key.equals(((BlameRequest) obj).key);
  }

  @Override
  public int hashCode() {
    // The hash combines the same two fields that equals compares, so equal requests hash alike.
    return 31 * mapper.hashCode() + key.hashCode();
  }

  @Override
  public String toString() {
    return key.toString();
  }
}
