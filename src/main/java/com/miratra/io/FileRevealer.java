/*
 * Reveals a path in the desktop's file manager by starting a platform-specific command without
 * waiting for it. On Windows and macOS the item itself is selected. Elsewhere the configured
 * command, xdg-open by default, opens the path if it is a folder or has no parent, and otherwise
 * opens its parent folder. isAvailable checks whether that command can be found, and a start
 * failure is logged and passed to the subclass's onError.
 */
package com.miratra.io;

import bravarix.Logger;
import bravarix.LoggerFactory;
import bravarix.Platform2;
import bravarix.Settings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows a file or folder in the desktop's file manager: Explorer, Finder, or on Linux the folder opened
 * with {@code xdg-open} (setting {@code fileManager.command}). Failures go to {@link #onError}.
 */
public abstract class FileRevealer {
	private static final Logger LOG = LoggerFactory.getLogger("q.fileRevealer");

	protected abstract void onError(@NotNull IOException exception, @NotNull Path path);

	public boolean isAvailable() {
		return Platform2.isWindows() || Platform2.isMac() || findOnPath(getLinuxCommand()) != null;
	}

	@NotNull
	public String getManagerName() {
		return Platform2.isWindows() ? "Explorer" : Platform2.isMac() ? "Finder" : "file manager";
	}

	public void reveal(@NotNull Path path) {
		final List<String> command = new ArrayList<>();
		final String target = PathUtils.absolutePathString(path);
		if (Platform2.isWindows()) {
			command.add("explorer");
			// Explorer takes /select and the path together as a single argument.
			command.add("/select," + target);
		}
		else if (Platform2.isMac()) {
			command.add("/usr/bin/open");
			// open -R shows the file in Finder instead of opening it.
			command.add("-R");
			command.add(target);
		}
		else {
			command.add(getLinuxCommand());
			final Path folder = Files.isDirectory(path) || path.getParent() == null ? path : path.getParent();
			command.add(PathUtils.absolutePathString(folder));
		}
		LOG.info("revealing " + command);
		try {
			// Output is discarded so the child cannot block on a full pipe, and the process is not
			// waited for.
			new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		}
		catch (IOException e) {
			LOG.error("could not reveal " + target, e);
			onError(e, path);
		}
	}

	@NotNull
	private static String getLinuxCommand() {
		// The setting is read on every call, so a changed value takes effect the next time.
		return Settings.getString("fileManager.command", "xdg-open");
	}

	@Nullable
	private static Path findOnPath(@NotNull String command) {
		// A command that contains a separator is treated as a path and checked directly, e.g.
		// /usr/bin/xdg-open.
		if (command.contains(File.separator)) {
			final Path file = Path.of(command);
			return Files.isExecutable(file) ? file : null;
		}
		final String pathVariable = System.getenv("PATH");
		if (pathVariable == null) {
			return null;
		}
		for (String dir : pathVariable.split(File.pathSeparator)) {
			final Path file = Path.of(dir, command);
			// Empty PATH entries, such as those from a doubled separator, are skipped.
			if (!dir.isEmpty() && Files.isExecutable(file)) {
				return file;
			}
		}
		return null;
	}
}
