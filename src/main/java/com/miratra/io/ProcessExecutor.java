package com.miratra.io;

import bravarix.Logger;
import bravarix.LoggerFactory;
import bravarix.ProcessRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a command line and waits for it; a start failure or a non-zero exit code is a {@link ProcessException}.
 * The command's output is read on the runner and logged.
 */
public final class ProcessExecutor {
	private static final Logger LOG = LoggerFactory.getLogger("q.process");

	private final List<String> commandLine;
	private final ProcessRunner runner;

	public ProcessExecutor(@NotNull List<String> commandLine, @NotNull ProcessRunner runner) {
		this.commandLine = new ArrayList<>(commandLine);
		this.runner = runner;
	}

	public void execute() throws ProcessException {
		LOG.debug("executing " + commandLine);
		final Process process;
		try {
			process = new ProcessBuilder(commandLine).redirectErrorStream(true).start();
		}
		catch (IOException e) {
			throw new ProcessException(e);
		}
		runner.execute(() -> {
			try {
				LOG.debug(commandLine.get(0) + ": " + new String(process.getInputStream().readAllBytes()));
			}
			catch (IOException e) {
				LOG.debug("output of " + commandLine.get(0) + " not read", e);
			}
		});
		try {
			final int exitCode = process.waitFor();
			if (exitCode != 0) {
				throw new ProcessException(commandLine.get(0) + " exited with " + exitCode);
			}
		}
		catch (InterruptedException e) {
			process.destroy();
			Thread.currentThread().interrupt();
			throw new ProcessException(e);
		}
	}
}
