/*
 * Offers completions for a file path being typed, opened when the text ends in a separator.
 * computeCompletions either fills results at once or hands a PendingCompletion to the static
 * provider. fillCompletions splits the text at its last separator and resolves that base as an
 * absolute path, through the path mapper, or against the current directory. It then lists,
 * prefix-filters and sorts the entries and preselects the first abbreviation match. Each early
 * exit reports onNoResult, and pendingTask lets CompletionCallback drop results from superseded
 * tasks.
 */
package bravarix;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.miratra.io.FileUtil;
import com.miratra.io.PathMapper;
import com.miratra.io.PathUtils;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A text completer for paths.
 */
public class PathCompleter extends Platform3 {
  /**
   * Runs completion tasks; if not set, completions are computed directly.
   */
  private static ProcessRunner provider;

  /**
   * Maps a relative base string to a path before the current-directory fallback is tried.
   */
  private final PathMapper pathResolver;
  /**
   * When false, regular files stay listed but are marked dimmed by isSkipped.
   */
  private final boolean showFiles;
  /**
   * Current directory, used to resolve relative paths not handled by pathResolver.
   */
  private Path currentDir;

  /**
   * Latest task handed to the provider; CompletionCallback ignores a result whose task no longer
   * matches this field.
   */
  transient Runnable pendingTask;

  /**
   * Sets the object which runs the completion tasks.
   */
  public static void setProvider(final ProcessRunner provider) {
    PathCompleter.provider = provider;
  }

  public PathCompleter(@NotNull final PathMapper pathResolver, final boolean showFiles) {
    this.pathResolver = pathResolver;
    this.showFiles = showFiles;
  }

  @Override
  protected boolean isInputChar(final char c) {
    // Control characters below space are not treated as typed input.
    return c >= 0x20;
  }

  @Override
  protected boolean triggersCompletion(@NotNull final String s) {
    // Either separator style opens completion, e.g. "src/" or "C:\Users\".
    return s.endsWith("/") || s.endsWith("\\");
  }

  @SuppressWarnings("unused")
  protected boolean acceptsPath(final Path path) {
    // Subclass hook: returning false keeps the trailing separator off a directory item.
    return true;
  }

  @Override
  protected void computeCompletions(@NotNull final CompletionRequest request, @NotNull final Control control, @NotNull final CompletionListener listener) {
    // With no provider set, completions are computed on the calling thread.
    if (provider == null) {
      fillCompletions(request, listener);
    } else {
      final PendingCompletion task = new PendingCompletion(this, request, listener, control);
      // Set before execute so that a result arriving at once still matches the current task.
      pendingTask = task;
      provider.execute(task);
    }
  }

  void fillCompletions(@NotNull final CompletionRequest request, @NotNull final CompletionListener handler) {
    Path objBase; //Base path object
    final String text = request.text;
    int caret = request.caret;
    String strBase; //Base path string
    // Index of the last separator of either kind, or -1, e.g. "docs/re" gives 4.
    final int lastSep = Math.max(text.lastIndexOf(File.separatorChar), text.lastIndexOf('/'));
    if (lastSep >= 0) {
      //The input contains (back)slash(es), path is absolute, relative to path resolver,
      //or relative to the current directory.
      strBase = text.substring(0, lastSep + 1);
      // strBase keeps the trailing separator, e.g. "docs/".
      objBase = PathUtils.parsePathOrNull(strBase);
      if (objBase == null) {
        handler.onNoResult();
        return;
      }

      if (objBase.isAbsolute()) {
        //Absolute path: normalize it without following links
        try {
          // toRealPath needs an existing path; on IOException the parsed path is kept.
          objBase = objBase.normalize().toRealPath(LinkOption.NOFOLLOW_LINKS);
        } catch (final IOException e) {
          //keep the path as parsed
        }
        // A null prefix makes createItem show full absolute paths with the platform separator.
        strBase = null;
      } else {
        //Relative paths
        objBase = pathResolver.toPath(strBase);
        if (objBase == null) {
          handler.onNoResult();
          return;
        }

        //Try to resolve against the current directory
        if (!objBase.isAbsolute()) {
          // A path the mapper leaves relative can only be resolved against a known current
          // directory.
          if (currentDir == null) {
            handler.onNoResult();
            return;
          }
          // Resolves the typed string, not the mapper's result.
          objBase = PathUtils.resolvePathOrNull(currentDir, strBase);
          if (objBase == null) {
            handler.onNoResult();
            return;
          }
        }
      }
      caret += lastSep;
    } else {
      //No path in the text yet: resolve the list of names against the current directory.
      if (currentDir == null) {
        handler.onNoResult();
        return;
      }
      // Without a separator the current directory is listed and items show absolute paths.
      objBase = currentDir;
      strBase = null;
    }

    final List<Path> files = FileUtil.listFilesNormalized(objBase);
    // Name fragment after the separator; with lastSep -1 it is the whole text.
    final String fileName = text.substring(lastSep + 1);
    final String fileNameLower = fileName.toLowerCase();
    // Case-insensitive prefix filter; an empty fragment keeps every entry.
    filterByPrefix(fileNameLower, files);

    //the filtered names resolved against the base path
    final List<Path> paths = resolveAll(files, objBase);

    // A single entry equal to the typed name, ignoring case, leaves nothing to complete.
    if (paths.size() == 1
        && PathUtils.nameOf(paths.iterator().next()).equalsIgnoreCase(fileNameLower)) {
      handler.onNoResult();
      return;
    }

    if (paths.isEmpty()) {
      handler.onNoResult();
      return;
    }
    final List<PathItem> items = new ArrayList<>(paths.size());
    for (final Path path : paths) {
      items.add(createItem(path, isNavigable(path), isSkipped(path), strBase));
    }
    sortItems(items);

    PathItem selectedItem = null;
    for (final PathItem item : items) {
      // Items are checked in sorted order; selectedItem stays null if none matches.
      if (StringUtil.matchesAbbreviation(fileName, item.text)) {
        selectedItem = item;
        break;
      }
    }

    handler.onResult(new CompletionResult(items, selectedItem, caret,
        request.selectionStart, request.caret));
  }

  private List<Path> resolveAll(final List<Path> files, final Path objBase) {
    final List<Path> paths = new ArrayList<>(files.size());
    for (final Path path : files) {
      // Only each entry's file name is kept and joined to objBase.
      paths.add(objBase.resolve(path.getFileName()));
    }
    return paths;
  }

  private PathItem createItem(final Path path, final boolean directory, final boolean dimmed, @Nullable String prefix) {
    final String name = PathUtils.nameOf(path);
    char sep = File.separatorChar;
    String pathString = PathUtils.absolutePathString(path);
    // Relative input keeps the typed prefix and '/' separator, e.g. "docs/" plus directory "img"
    // gives "docs/img/".
    if (prefix != null) {
      pathString = prefix + name;
      sep = '/';
    }

    final String text = directory && acceptsPath(path)
        ? pathString + sep
        : pathString;
    return new PathItem(directory, dimmed, text, name);
  }

  private void sortItems(final List<PathItem> items) {
    items.sort((final PathItem item1, final PathItem item2) -> {
      // Keys in turn: dimmed flag (comparison negated), directory flag, then the name held in
      // PathItem.text.
      if (item1.dimmed != item2.dimmed) {
        return -CompareUtil.compare(item1.dimmed, item2.dimmed);
      }
      if (item1.directory != item2.directory) {
        return CompareUtil.compare(item1.directory, item2.directory);
      }
      return CompareUtil.compare(item1.text, item2.text);
    });
  }

  private void filterByPrefix(final String prefix, final Collection<Path> files) {
    files.removeIf(path -> !matchesPrefix(path, prefix));
  }

  private boolean matchesPrefix(final Path path, final String prefix) {
    if (prefix.length() == 0) {
      return true;
    }
    // The prefix arrives already lower-cased from fillCompletions.
    return PathUtils.nameOf(path).toLowerCase()
        .startsWith(prefix);
  }

  private boolean isSkipped(final Path path) {
    try {
      // Hidden entries, and entries whose hidden state cannot be read, are dimmed.
      if (Files.isHidden(path)) {
        return true;
      }
    } catch (final IOException e) {
      return true;
    }
    return !showFiles && Files.isRegularFile(path);
  }

  private static boolean isNavigable(final Path path) {
    if (Files.isDirectory(path)) {
      return true;
    }
    final String name = PathUtils.nameOf(path);
    // On macOS a name containing ".app" after its first character counts as navigable, e.g.
    // "Mail.app" (index 4).
    return Platform2.isMac() && name.lastIndexOf(".app") > 0;
  }

}
