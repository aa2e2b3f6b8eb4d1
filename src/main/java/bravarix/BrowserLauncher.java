/*
 * Opens URLs through one process-wide launcher. The static open call forwards to whichever
 * instance setInstance installed last; until then that is a DesktopUrlOpener built with
 * ProcessRunners.DEFAULT. Subclasses implement doOpen and can start external commands in one of
 * two ways: runAsync hands the start to a ProcessRunner and returns without a result, while
 * runAndWait blocks until the command exits. Both run the command in Settings.workingDirectory,
 * send the child's output to this process's streams, and log the command as a bracketed list of
 * quoted arguments.
 */
package bravarix;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Opens URLs in a web-browser; subclasses implement {@link #doOpen(String)} and may launch
 * external commands for it.
 */
public abstract class BrowserLauncher {
    protected static final Logger log = LoggerFactory.getLogger("q.browserLauncher");
    /**
     * Shared by every call to open; setInstance replaces it, and the replacement affects all later
     * calls.
     */
    private static BrowserLauncher current = new DesktopUrlOpener(ProcessRunners.DEFAULT);

    protected abstract boolean doOpen(@NotNull String url);

    /**
     * The result is exactly what the current launcher's doOpen returns.
     */
    public static boolean open(@NotNull String url) {
        return current.doOpen(url);
    }

    public static void setInstance(@NotNull BrowserLauncher newLauncher) {
        current = newLauncher;
    }

    protected BrowserLauncher() {}

    /**
     * The command text and working directory are computed on the calling thread. Only the process
     * start runs inside the task, so a start failure is logged and cannot reach the caller.
     */
    protected void runAsync(@NotNull ProcessRunner processRunner, String... command)
    {
        String commandText = formatCommand(command);
        File dir = getWorkingDirectory();
        log.info("Launching command='" + commandText + "' in '" + dir + "'");
        processRunner.execute(() -> {
                    try {
                        ProcessBuilder processBuilder = new ProcessBuilder(command);
                        processBuilder.directory(dir);
                        // With INHERIT the child writes straight to this process's stderr and
                        // stdout, so no pipe has to be drained for the child to keep running.
                        processBuilder.redirectError(ProcessBuilder.Redirect.INHERIT);
                        processBuilder.redirectOutput(ProcessBuilder.Redirect.INHERIT);
                        processBuilder.start();
                    } catch (IOException e) {
                        log.error("Error launching command='" + commandText + "'", e);
                    }
                });
    }


    /**
     * Returns true only if the process starts and then exits with code 0. A start failure
     * (IOException) or an interrupted wait is logged and gives false.
     */
    protected boolean runAndWait(String... command) {
        String commandText = formatCommand(command);
        File dir = getWorkingDirectory();
        log.info("Launching command='" + commandText + "' in '" + dir + "'");
        try {
            ProcessBuilder processBuilder = new ProcessBuilder(command);
            processBuilder.directory(dir);
            processBuilder.redirectError(ProcessBuilder.Redirect.INHERIT);
            processBuilder.redirectOutput(ProcessBuilder.Redirect.INHERIT);
            Process process = processBuilder.start();
            try {
                return (process.waitFor() == 0);
            } catch (InterruptedException e) {
                log.error("Error launching command='" + commandText + "'", e);
            } finally {
                // Runs on every path after the start succeeds. After a normal exit it has nothing
                // left to stop; after an interrupted wait it ends the still-running child.
                process.destroy();
            }
        } catch (IOException e) {
            log.error("Error launching command='" + commandText + "'", e);
        }
        return false;
    }

    /**
     * Example: {"xdg-open", "a b"} becomes ["xdg-open", "a b"]. An empty array gives "[]".
     * Arguments are not escaped, so an embedded quote shows up as is.
     */
    private String formatCommand(String[] command) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        boolean needsDelim = false;

        for (String arg : command) {
            if (needsDelim) {
                builder.append(", ");
            }
            builder.append('"');
            builder.append(arg);
            builder.append('"');
            needsDelim = true;
        }
        builder.append("]");
        return builder.toString();
    }

    private File getWorkingDirectory() {
        return new File(Settings.workingDirectory);
    }
}
