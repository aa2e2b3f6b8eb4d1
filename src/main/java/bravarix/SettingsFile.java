/*
 * Holds one .yml settings file. The constructor loads it through SettingsIO and, when that signals
 * creation is needed, reads a sibling .xml file with SettingsLoader. Each .xml path parsed this
 * way is recorded in loadedPaths. After a successful save, flush moves those files into an archive
 * directory. Object and list references found in the xml are resolved into the objects and
 * references maps. The instance lock guards loadedPaths.
 */
package bravarix;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SettingsFile {
  static final Logger LOG = LoggerFactory.getLogger("settings.xml");
  protected final TrackedConfig settings;
  private final Path path;
  private final Map objects = new HashMap();
  private final Map references = new HashMap();
  private List loadedPaths;

  /**
   * Paths that were moved are removed from the list, so failed ones stay there and are tried again
   * on the next call; the move replaces any file with the same name.
   */
  public static void moveFiles(List list) {
    Iterator it = list.iterator();

    while(it.hasNext()) {
      Path path = (Path)it.next();
      Path dir = SettingsIO.archiveDirectory(path);

      try {
        Files.createDirectories(dir);
        Files.move(path, dir.resolve(path.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        it.remove();
      }
      catch (IOException e) {
        // A failure is only logged, and the loop goes on to the next path.
        LOG.error("Failed to move " + path + " to " + dir);
      }
    }

  }

  protected SettingsFile(@NotNull Path path, @NotNull ChangeListener listener, @NotNull Set invalidSettings) {
    this(path, listener, (String)null, invalidSettings);
  }

  protected SettingsFile(@NotNull Path path, @NotNull ChangeListener listener, @Nullable String fileName, @NotNull Set corrupted) {
    super();
    Assertions.check(path.toString().endsWith(".yml"));
    this.path = path;
    BooleanFlag createNeeded = new BooleanFlag();
    // createNeeded is an output flag that SettingsIO.load sets.
    TrackedConfig settings = SettingsIO.load(path, listener, createNeeded, corrupted);
    // when flagged, read the settings from the .xml file next to the .yml file instead
    if (createNeeded.isSet()) {
      if (fileName == null) {
        // For example "app.yml" gives "app.xml".
        fileName = defaultFileName();
      }

      Assertions.check(fileName.endsWith(".xml"));
      // A null result (file missing, not an object, or unparsable) keeps the settings SettingsIO
      // returned.
      TrackedConfig t = this.loadFile(path.resolveSibling(fileName), listener, corrupted);
      if (t != null) {
        settings = t;
      }
    }

    this.settings = settings;
  }

  public final void flush(boolean flush) {
    // Archiving happens only when save reports success; loadedPaths stays null if no xml was ever
    // loaded.
    if (SettingsIO.save(this.settings, this.path, flush)) {
      synchronized(this) {
        if (this.loadedPaths == null) {
          return;
        }

        // Afterwards the list holds only paths that failed to move, which the next successful
        // flush retries.
        moveFiles(this.loadedPaths);
      }
    }

  }

  @Nullable
  protected final TrackedConfig loadFile(@NotNull Path path, @Nullable ChangeListener listener, @NotNull Set corrupted) {
    // A missing or non-regular path returns null without marking anything corrupted.
    if (Files.isRegularFile(path)) {
      try {
        DataNode3 node = SettingsParser.open(path).read();
        if (!(node instanceof ObjectNode)) {
          return null;
        }

        ObjectNode obj = (ObjectNode)node;
        TrackedConfig result = new TrackedConfig();
        if (listener != null) {
          result.setListener(listener);
        }

        SettingsLoader reader = new SettingsLoader();
        reader.readObject(obj, result);
        // Resolves into the instance maps, so several loadFile calls add to the same maps.
        reader.resolveRefs(this.objects);
        reader.resolveLists(this.references);
        synchronized(this) {
          if (this.loadedPaths == null) {
            this.loadedPaths = new ArrayList(2);
          }

          this.loadedPaths.add(path);
        }

        return result;
      }
      catch (FileNotFoundException e) {
        // A file that disappears before it is opened yields null and is not marked corrupted.
        return null;
      }
      catch (ParseException2 e) {
        LOG.warn("Failed to read " + path);
        // Recorded for the caller; the method then falls through and returns null.
        corrupted.add(path);
      }
    }

    return null;
  }

  @NotNull
  private String defaultFileName() {
    String fileName = this.path.getFileName().toString();
    // 46 is the character code of '.'; the first dot is used, so "app.v2.yml" gives "app.xml", and
    // ".yml" (dot at 0) throws.
    int dot = fileName.indexOf(46);
    if (dot < 1) {
      throw new ActionException();
    }
    else {
      String result = fileName.substring(0, dot) + ".xml";
      return result;
    }
  }
}
