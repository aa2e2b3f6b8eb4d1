/*
 * A receiver of a job's text and step counts, with NONE as an instance that ignores both.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface ProgressMonitor {
  ProgressMonitor NONE = new ProgressMonitor() {
    @Override
    public void setText(@NotNull String text) {
    }

    @Override
    public void step(int done, int total) {
    }
  };

  void setText(@NotNull String text);

  void step(int done, int total);
}
