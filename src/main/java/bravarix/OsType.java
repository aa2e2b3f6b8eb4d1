/*
 * Maps the OS name from Settings to one of three platforms once, when the enum is loaded.
 */
package bravarix;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public enum OsType {
  WINDOWS("windows"), MAC("mac"), LINUX("linux");

  public static final OsType CURRENT = detect(Settings.osName);

  private final String id;

  OsType(@NotNull String id) {
    this.id = id;
  }

  @NotNull
  public String getId() {
    return id;
  }

  @NotNull
  private static OsType detect(String osName) {
    // Lower-cased with Locale.ROOT so that matching does not depend on the user's locale; a null
    // name becomes empty.
    final String name = osName == null ? "" : osName.toLowerCase(Locale.ROOT);
    // Anything that does not start with windows or mac counts as LINUX, including an empty name;
    // "Mac OS X" gives MAC.
    return name.startsWith("windows") ? WINDOWS : name.startsWith("mac") ? MAC : LINUX;
  }
}
