package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The decoded lines of a file as a view shows them.
 */
public final class FileContentsHolder {

  @NotNull
  private final List<String> lines;

  public FileContentsHolder(@NotNull List<String> lines) {
    this.lines = lines;
  }

  @NotNull
  public List<String> getLines() {
    return lines;
  }
}
