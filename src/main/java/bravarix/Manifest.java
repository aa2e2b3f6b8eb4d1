/*
 * Reads a build archive's control entry from a zip stream. parse skips zip entries until it
 * reaches the one named "manifest", then reads that entry as UTF-8 lines. Blank lines and lines
 * starting with # are ignored, and each remaining line is split on tabs. Keyword lines set the
 * root, architecture or start path, or add a skip or keep predicate. Every other line must be a
 * kind, a hash and a path, which become a ManifestEntry. The root defaults to "/" and architecture
 * and start default to empty.
 */
package bravarix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The control file of a build archive (a zip): the entry 'manifest' lists, one a line and tab-separated,
 * 'root', 'architecture', 'start', 'skip' and 'keep' (regular expressions over installation paths) values,
 * then 'kind sha path' per file. The archive's other entries are the files, named as
 * {@link ManifestEntry#getRepoPath()}.
 */
public final class Manifest {
  public static final String ENTRY_NAME = "manifest";
  /**
   * The only kinds that entry lines may name.
   */
  private static final EntryKind[] KINDS = {EntryKind.FILE, EntryKind.EXECUTABLE, EntryKind.ARCHIVE, EntryKind.ARCHIVE_FILE, EntryKind.ARCHIVE_EXECUTABLE, EntryKind.ARCHIVE_LINK};

  private final List<ManifestEntry> entries = new ArrayList<>();
  private final List<Predicate<String>> skipPatterns = new ArrayList<>();
  private final List<Predicate<String>> keepPatterns = new ArrayList<>();
  private String rootPath = "/";
  private String architecture = "";
  private String startPath = "";

  private Manifest() {
  }

  @NotNull
  public static Manifest parse(@NotNull InputStream archive) throws IOException {
    final ZipInputStream zip = new ZipInputStream(archive);
    // Stops at the first entry named "manifest", so any later entries are not read here.
    for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
      if (entry.getName().equals(ENTRY_NAME)) {
        return read(new BufferedReader(new InputStreamReader(zip, StandardCharsets.UTF_8)));
      }
    }
    // Reaching the end of the archive without that entry is an IOException.
    throw new IOException("The archive holds no " + ENTRY_NAME + ".");
  }

  @NotNull
  private static Manifest read(@NotNull BufferedReader reader) throws IOException {
    final Manifest manifest = new Manifest();
    for (String line; (line = reader.readLine()) != null; ) {
      // isBlank also skips lines that hold only whitespace.
      if (line.isBlank() || line.startsWith("#")) {
        continue;
      }
      // Extra tab-separated fields beyond those used are ignored.
      final String[] parts = line.split("\t");
      switch (parts[0]) {
        // A repeated keyword line overwrites the earlier value.
        case "root" -> manifest.rootPath = parts[1];
        case "architecture" -> manifest.architecture = parts[1];
        case "start" -> manifest.startPath = parts[1];
        // asMatchPredicate needs the whole path to match, so "lib/.*" accepts "lib/a.jar" but not
        // "x/lib/a.jar".
        case "skip" -> manifest.skipPatterns.add(Pattern.compile(parts[1]).asMatchPredicate());
        case "keep" -> manifest.keepPatterns.add(Pattern.compile(parts[1]).asMatchPredicate());
        // Any first field that is not a keyword is taken as a kind name, followed by the hash and
        // the path.
        default -> manifest.entries.add(new ManifestEntry(kindOf(parts[0]), parts[1], RepoPath.of(parts[2])));
      }
    }
    return manifest;
  }

  @NotNull
  private static EntryKind kindOf(@NotNull String name) throws IOException {
    for (EntryKind kind : KINDS) {
      // Compares against toString exactly and case-sensitively; a name that matches no kind is an
      // IOException.
      if (kind.toString().equals(name)) {
        return kind;
      }
    }
    throw new IOException("Unknown entry kind '" + name + "'.");
  }

  @NotNull
  public List<ManifestEntry> entries() {
    return entries;
  }

  @Nullable
  public ManifestEntry findEntry(@NotNull RepoPath path) {
    // Linear scan; if two entries share a path, the first listed wins.
    for (ManifestEntry entry : entries) {
      if (entry.getPath().equals(path)) {
        return entry;
      }
    }
    return null;
  }

  @NotNull
  public List<Predicate<String>> skipPatterns() {
    return skipPatterns;
  }

  @NotNull
  public List<Predicate<String>> keepPatterns() {
    return keepPatterns;
  }

  @NotNull
  public String getRootPath() {
    return rootPath;
  }

  @NotNull
  public String getArchitecture() {
    return architecture;
  }

  @NotNull
  public String getStartPath() {
    return startPath;
  }
}
