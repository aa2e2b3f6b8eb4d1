/*
 * Identifies a blame request by a repository location and a requested key, optionally linked to
 * the mapper it was reached from. equals and hashCode use only the location and the request, so
 * two mappers reached through different previous mappers still match as the same BlameCache key.
 */
package bravarix;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a blame is asked for: a file at a commit in the repository at location, together with the
 * blame the user came from.
 */
public final class BlameMapper {

  @NotNull
  private final FilePath location;
  @NotNull
  private final KeyedValue request;
  @Nullable
  private final BlameMapper previous;
  @Nullable
  private final KeyedValue previousKey;

  private BlameMapper(@NotNull FilePath location, @NotNull KeyedValue request, @Nullable BlameMapper previous, @Nullable KeyedValue previousKey) {
    this.location = location;
    this.request = request;
    this.previous = previous;
    this.previousKey = previousKey;
  }

  @NotNull
  public static BlameMapper create(@NotNull FilePath location, @NotNull KeyedValue request) {
    return new BlameMapper(location, request, null, null);
  }

  /**
   * Links the new request to previous; forCommit delegates here with its arguments reordered,
   * passing baseCommit as previousKey.
   */
  @NotNull
  public static BlameMapper create(@NotNull BlameMapper previous, @NotNull KeyedValue previousKey, @NotNull FilePath location, @NotNull KeyedValue request) {
    return new BlameMapper(location, request, previous, previousKey);
  }

  @NotNull
  public static BlameMapper forCommit(@NotNull BlameMapper mapper, @NotNull KeyedValue baseCommit, @NotNull FilePath location, @NotNull KeyedValue commit) {
    return create(mapper, baseCommit, location, commit);
  }

  @NotNull
  public FilePath getLocation() {
    return location;
  }

  @NotNull
  public FilePath getFilePath() {
    return location;
  }

  /**
   * getLocation, getFilePath and getRoot all return the same location object.
   */
  @NotNull
  public FilePath getRoot() {
    return location;
  }

  @NotNull
  public KeyedValue getRequest() {
    return request;
  }

  @Nullable
  public BlameMapper getPrevious() {
    return previous;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof BlameMapper)) {
      return false;
    }
    final BlameMapper other = (BlameMapper) obj;
    // Locations are compared with FilePath.samePath rather than equals; previous and previousKey
    // are not compared.
    return FilePath.samePath(location, other.location) && request.equals(other.request);
  }

  @Override
  public int hashCode() {
    return Objects.hash(location.getPath(), request);
  }

  @Override
  public String toString() {
    return request + " in " + location;
  }
}
