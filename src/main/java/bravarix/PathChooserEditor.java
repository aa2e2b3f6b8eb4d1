/*
 * Base for editors that hold a path as text and offer a browse button. browse starts the dialog
 * from the current path; when a choice arrives, it writes the choice back through the path mapper
 * and notifies listeners. getPath converts the text to a Path and can resolve relative paths
 * against a base directory.
 */
package bravarix;

import java.io.IOError;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.io.DefaultPathMapper;
import com.miratra.io.PathMapper;

public abstract class PathChooserEditor extends BrowsableEditor {
  private final DialogListener2 settings;
  private final boolean resolveRelative;
  PathMapper pathConverter = DefaultPathMapper.create();

  @Nullable
  private Path baseDirectory;

  protected PathChooserEditor(
      @NotNull EditableEditor editor,
      @NotNull DialogListener2 settings,
      boolean resolveRelative,
      @NotNull Composite layout
  ) {
    super(editor, Icons.getBrowseIcon(), Messages.getBrowseTooltip(), layout);
    this.settings = settings;
    this.resolveRelative = resolveRelative;
  }

  @Override
  protected void browse() {
    // Focuses the editor before the dialog opens.
    editor.focus();

    final Path initPath = getPath();
    doBrowse(
        initPath,
        settings,
        new Consumer<Path>() {
          @Override
          public void accept(Path selected) {
            // Skips the result if the input control was disposed before the dialog returned.
            if (editor.getInputControl().isDisposed()) {
              return;
            }

            setPath(selected);
            editor.notifyChanged();
          }
        }
    );
  }

  protected abstract void doBrowse(@Nullable Path initPath, @NotNull DialogListener2 dialogSettings, @NotNull Consumer consumer);

  @Nullable
  public final Path getPath() {
    return getPath(resolveRelative);
  }

  @Nullable
  public final Path getPath(boolean toAbsolute) {
    final String str = getPathText();
    if (str == null) {
      return null;
    }

    Path path = pathConverter.toPath(str);
    if (path == null) {
      return null;
    }

    try {
      if (toAbsolute && !path.isAbsolute()) {
        // A relative path resolves only against the base directory, and with no base directory the
        // result is null. For example, base /home/u and text docs/../a.txt give /home/u/a.txt.
        path = baseDirectory != null ? baseDirectory.resolve(path).normalize() : null;
      }
      return path;
    } catch (IOError e) {
      return null;
    }
  }

  @Nullable
  public String getPathText() {
    return editor.getValue();
  }

  public final void setPath(@Nullable Path path) {
    editor.setText(path != null
        ? pathConverter.toMapped(path)
        : null);
  }

  public PathMapper getPathConverter() {
    // Each call returns a new view that delegates to the current pathConverter field, so a later
    // replacement of that mapper is seen.
    return new PathStringConverter(this);
  }
}
