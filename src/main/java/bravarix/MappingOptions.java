package bravarix;

/**
 * How DiffWalker maps refs onto history: DEFAULT walks first parents only, ALTERNATE also follows
 * side branches.
 */
public enum MappingOptions {
  DEFAULT(false),
  ALTERNATE(true);

  private final boolean followAll;

  MappingOptions(boolean followAll) {
    this.followAll = followAll;
  }

  public boolean isFollowAll() {
    return followAll;
  }
}
