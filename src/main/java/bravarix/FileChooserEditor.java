/*
 * Builds a file-path field: a single-line limited text editor, thirty characters wide, inside a
 * path chooser whose browse button opens a file dialog for the given file type. The completion
 * factory receives the chooser's path converter and returns a completer that is attached to the
 * text. Typed completion and browsing therefore map paths through the same converter.
 */
package bravarix;

import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.io.PathMapper;

public final class FileChooserEditor extends PathChooserEditor {
  /**
   * Default completion factory. The raw Function result is cast to PathCompleter where it is used,
   * so any custom factory must return a PathCompleter.
   */
  private static final Function defaultFactory = new Function<PathMapper, PathCompleter>() {
    @Override
    public PathCompleter apply(PathMapper converter) {
      return new PathCompleter(converter, true);
    }
  };

  private final String fileType;

  public static FileChooserEditor create(
      @NotNull String title,
      boolean toAbsolute,
      @NotNull String fileType,
      @NotNull DialogListener2 settings,
      @NotNull Composite editorComposite
  ) {
    return create(title, toAbsolute, fileType, settings, defaultFactory, editorComposite);
  }

  public static FileChooserEditor create(
      @NotNull String title,
      boolean toAbsolute,
      @NotNull String fileType,
      @NotNull DialogListener2 settings,
      @NotNull Function completionFactory,
      @NotNull Composite editorComposite
  ) {
    final LimitedTextEditor editor = LimitedTextEditor.create(title, editorComposite);
    // Thirty characters sets the field's preferred width through the character-width scaling.
    editor.setWidthInChars(30);

    final Text text = editor.getEditorText();
    TextControls.configure(text);

    final FileChooserEditor chooser = new FileChooserEditor(editor, toAbsolute, fileType, settings, editorComposite);

    // The chooser has to exist first so its path converter can be handed to the completion
    // factory.
    final PathCompleter completion = (PathCompleter)completionFactory.apply(chooser.getPathConverter());
    completion.attachTo(text);

    return chooser;
  }

  private FileChooserEditor(
      @NotNull EditableEditor editor,
      boolean toAbsolute,
      @NotNull String type,
      @NotNull DialogListener2 histSpec,
      @NotNull Composite composite
  ) {
    super(editor, histSpec, toAbsolute, composite);
    fileType = type;
  }

  @Override
  protected void doBrowse(@Nullable Path path, @NotNull DialogListener2 spec, @NotNull Consumer consumer) {
    // Passes the stored file type to the dialog, together with the start path, the settings and
    // the callback that receives the selection.
    FileDialogs.open(path, fileType, spec, consumer);
  }

}
