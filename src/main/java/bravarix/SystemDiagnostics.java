/*
 * Static helpers that write the runtime environment to a given Logger. System properties,
 * environment variables, the class path and JVM details go out at info level, and the context
 * class loader at debug level.
 */
package bravarix;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

/**
 * Writes the environment the program runs in to a log.
 */
public final class SystemDiagnostics {
  private SystemDiagnostics() {
  }

  public static void registerClassLoader(@NotNull ClassLoader classLoader, @NotNull Logger logger) {
    // Changes the context class loader of the calling thread only.
    Thread.currentThread().setContextClassLoader(classLoader);
    logger.debug("Context class loader: " + classLoader);
  }

  public static void logSystemProperties(@NotNull Logger logger) {
    logger.info("System properties:");
    // Copying into a TreeMap sorts the entries by name, so the output has a fixed order and is
    // easy to scan.
    for (Map.Entry<Object, Object> entry : new TreeMap<>(System.getProperties()).entrySet()) {
      logger.info("  " + entry.getKey() + "=" + entry.getValue());
    }
  }

  public static void logEnvironmentVariables(@NotNull Logger logger) {
    for (Map.Entry<String, String> entry : new TreeMap<>(System.getenv()).entrySet()) {
      logger.info("  " + entry.getKey() + "=" + entry.getValue());
    }
  }

  public static void logClassPath(@NotNull ClassLoader classLoader, @NotNull Logger logger) {
    logger.info("Class path:");
    if (classLoader instanceof URLClassLoader) {
      for (java.net.URL url : ((URLClassLoader) classLoader).getURLs()) {
        logger.info("  " + url);
      }
      return;
    }
    // Without a URLClassLoader the class path comes from java.class.path; an unset property yields
    // one empty entry.
    for (String entry : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator)) {
      logger.info("  " + entry);
    }
  }

  public static void logJvmInfo(@NotNull Logger logger) {
    final RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
    logger.info("JVM: " + runtime.getVmVendor() + " " + runtime.getVmName() + " " + runtime.getVmVersion());
    // Lists the options given to the JVM itself, not the program's own arguments.
    logger.info("JVM arguments: " + runtime.getInputArguments());
  }
}
