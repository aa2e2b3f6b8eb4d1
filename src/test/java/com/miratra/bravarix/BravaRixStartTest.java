/*
 * Runs the program's main class in a separate JVM with the test's class path and a per-test
 * settings folder, and waits for it to end. It then checks the combined output and the exit code
 * for --help and for two invalid command lines.
 */
package com.miratra.bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BravaRixStartTest {
	/**
	 * A fresh folder for each test is passed as the settings system property, so the child process
	 * never writes to the user's real settings.
	 */
	@TempDir
	Path settings;

	private Process start(String... args) throws IOException, InterruptedException {
		// The child uses the same java binary and class path as the running JVM, so it sees the
		// same classes as the test.
		final List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Dsettings=" + settings, "-cp", System.getProperty("java.class.path"), BravaRix.class.getName()));
		command.addAll(List.of(args));
		// Standard error is merged into standard output, so the error messages can be found in the
		// text that output reads.
		final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		process.waitFor();
		return process;
	}

	private static String output(Process process) throws IOException {
		// Reads everything the child wrote; this is called only after waitFor has returned.
		return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	void helpPrintsTheOptions() throws Exception {
		final Process process = start("--help");
		final String output = output(process);
		assertEquals(0, process.exitValue());
		assertTrue(output.contains("--anchor-commit") && output.contains("--encoding") && output.contains("--line-number"), output);
	}

	@Test
	void twoFilesOrAnUnknownEncodingEndWithAnError() throws Exception {
		final Process twoFiles = start("a.txt", "b.txt");
		// Two file arguments must be refused with this message and a non-zero exit code.
		assertTrue(output(twoFiles).contains("Please specify at most one file to blame"));
		assertNotEquals(0, twoFiles.exitValue());

		// An unknown charset name must be reported with the name quoted, again with a non-zero
		// exit code.
		final Process encoding = start("--encoding", "NO-SUCH-CHARSET", "a.txt");
		assertTrue(output(encoding).contains("Unsupported encoding 'NO-SUCH-CHARSET'"));
		assertNotEquals(0, encoding.exitValue());
	}
}
