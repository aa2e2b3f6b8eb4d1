package com.miratra.bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bravarix.UserBucket;
import com.miratra.sc.application.ApplicationPaths;

class ScriptLauncherTest {
	/** The program whose restart is requested: it ends and starts the launcher of its installation. */
	public static void main(String[] args) {
		final Path config = Path.of(args[0]);
		new ScriptLauncher(null, ApplicationPaths.create(config, config, config), null, 0).restart();
	}

	@Test
	void restartEndsTheProgramAndStartsItsLauncher(@TempDir Path dir) throws Exception {
		final Path launcher = UserBucket.getApplicationRoot().resolve("bin/bravarix.sh");
		final boolean existed = Files.exists(launcher);
		final Path started = dir.resolve("started");
		if (!existed) {
			Files.createDirectories(launcher.getParent());
			Files.writeString(launcher, "#!/bin/sh\necho \"$QBOOTLOADER_CHECK_PORT\" > '" + started + "'\n");
			Files.setPosixFilePermissions(launcher, PosixFilePermissions.fromString("rwx------"));
		}
		try {
			final String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
			final Process program = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), ScriptLauncherTest.class.getName(), dir.toString())
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			program.waitFor(60, TimeUnit.SECONDS);
			assertEquals(0, program.exitValue());
			final long end = System.currentTimeMillis() + 10_000;
			while (!Files.exists(started) && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			assertEquals("0", Files.readString(started).trim());
		} finally {
			if (!existed) {
				Files.delete(launcher);
			}
		}
	}
}
