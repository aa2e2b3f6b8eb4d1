/*
 * Holds string options in memory and writes them to one properties file. Any change that alters a
 * stored value sets a modified flag. save writes every entry and clears the flag, while refresh
 * saves only when the flag is set and logs a write failure instead of throwing it. All public
 * methods synchronize on the instance, so setDefault's check-then-put and refresh's
 * check-then-save each run as one step.
 */
package bravarix;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VmOptions {
  private final Path file;
  private final Properties values = new Properties();
  private boolean modified;

  public VmOptions(@NotNull Path file) {
    this.file = file;
  }

  @Nullable
  public synchronized Object get(@NotNull String key) {
    return values.getProperty(key);
  }

  public synchronized void put(@NotNull String key, @NotNull Object value) {
    // Values are compared by their String.valueOf text, so putting an equal value leaves modified
    // unset; e.g. put("x", 5) when "x" already holds "5" changes nothing.
    final String text = String.valueOf(value);
    if (!text.equals(values.getProperty(key))) {
      values.setProperty(key, text);
      modified = true;
    }
  }

  @NotNull
  public synchronized Set<String> getKeys() {
    return new TreeSet<>(values.stringPropertyNames());
  }

  public synchronized void setDefault(@NotNull String key, @NotNull Object value) {
    if (values.getProperty(key) == null) {
      put(key, value);
    }
  }

  public synchronized void remove(@NotNull String key) {
    if (values.remove(key) != null) {
      modified = true;
    }
  }

  public synchronized boolean isModified() {
    return modified;
  }

  public synchronized void markUnmodified() {
    modified = false;
  }

  public synchronized void refresh() {
    if (!modified) {
      return;
    }
    try {
      save();
    } catch (IOException e) {
      LoggerFactory.getLogger("vmoptions").error(e.getMessage(), e);
    }
  }

  public synchronized void save() throws IOException {
    try (OutputStream out = Files.newOutputStream(file)) {
      values.store(out, null);
    }
    // The flag clears only after store succeeded; if writing throws, the flag stays set and a
    // later refresh tries again.
    modified = false;
  }
}
