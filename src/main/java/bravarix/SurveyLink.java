/*
 * Pairs a survey id with a location string, both set once at construction and only returned
 * afterwards.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public final class SurveyLink {
  private final String id;
  private final String location;

  public SurveyLink(@NotNull String id, @NotNull String location) {
    this.id = id;
    this.location = location;
  }

  @NotNull
  public String getId() {
    return id;
  }

  @NotNull
  public String getLocation() {
    return location;
  }
}
