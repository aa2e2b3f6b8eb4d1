/*
 * Holds an end-of-line mode and comparison options, with defaults KEEP and DEFAULT_OPTIONS.
 * Builder produces a new Options that carries both values of a source.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * The comparison options of a blame window.
 */
public class Options {

  @NotNull
  private EolMode eolMode = EolMode.KEEP;
  @NotNull
  private CompareOptions compareOptions = CompareOptions.DEFAULT_OPTIONS;

  /**
   * The builder keeps a reference to source and reads it only in build, so changes made to source
   * in between are copied.
   */
  @NotNull
  public static Builder builder(@NotNull Options source) {
    return new Builder(source);
  }

  @NotNull
  public EolMode getEolMode() {
    return eolMode;
  }

  public void setEolMode(@NotNull EolMode eolMode) {
    this.eolMode = eolMode;
  }

  @NotNull
  public CompareOptions getCompareOptions() {
    return compareOptions;
  }

  public static final class Builder {
    private final Options source;

    private Builder(@NotNull Options source) {
      this.source = source;
    }

    @NotNull
    public Options build() {
      final Options options = new Options();
      options.eolMode = source.eolMode;
      // compareOptions has no setter, so copying from a source is the only way it gets a value
      // other than the default.
      options.compareOptions = source.compareOptions;
      return options;
    }
  }
}
