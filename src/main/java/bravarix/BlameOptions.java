package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * The application options that a blame is requested with.
 */
public final class BlameOptions {

  public static final BlameOptions DEFAULT = new BlameOptions(new AppOptions());

  @NotNull
  private final AppOptions options;

  public BlameOptions(@NotNull AppOptions options) {
    this.options = options;
  }

  public boolean isFollowRenames() {
    return options.getFollowRenames();
  }
}
