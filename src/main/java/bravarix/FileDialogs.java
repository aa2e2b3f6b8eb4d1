/*
 * Opens a folder chooser on the context's shell, or on the display's active shell when the context
 * has none. The chosen folder goes to the consumer as a Path; a cancel calls nothing.
 */
package bravarix;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The platform's folder chooser for the path fields.
 */
public final class FileDialogs {
  private FileDialogs() {
  }

  public static void open(@Nullable Path initialPath, @NotNull String message, @NotNull DialogListener2 context, @NotNull Consumer consumer) {
    final Shell parent = context.resolveShell();
    final DirectoryDialog dialog = new DirectoryDialog(parent != null ? parent : Display.getCurrent().getActiveShell());
    dialog.setMessage(message);
    Path start = initialPath;
    // Walks up to the nearest existing folder: a missing /a/b/c starts at /a/b if that exists.
    // With none found, no start folder is set.
    while (start != null && !Files.isDirectory(start)) {
      start = start.getParent();
    }
    if (start != null) {
      dialog.setFilterPath(start.toString());
    }
    final String selected = dialog.open();
    if (selected != null) {
      consumer.accept(Paths.get(selected));
    }
  }
}
