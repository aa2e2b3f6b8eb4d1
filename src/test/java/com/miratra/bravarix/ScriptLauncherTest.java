package com.miratra.bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bravarix.BuildInfo;
import com.miratra.sc.application.ApplicationPaths;

class ScriptLauncherTest {
	/** The program whose restart is requested: it ends and starts the launcher of its installation. */
	public static void main(String[] args) {
		final Path config = Path.of(args[0]);
		new ScriptLauncher(null, ApplicationPaths.create(config, config, config), null, 0).restart();
	}

	@Test
	void restartEndsTheProgramAndStartsItAgainThroughTheInstallationsStartScript(@TempDir Path dir) throws Exception {
		final String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
		final ProcessBuilder builder = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), ScriptLauncherTest.class.getName(), dir.toString())
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
		// the program started again keeps its settings below XDG_CONFIG_HOME and, without a display, ends after its first log lines
		builder.environment().put("XDG_CONFIG_HOME", dir.toString());
		builder.environment().put("JAVA_HOME", System.getProperty("java.home"));
		builder.environment().remove("DISPLAY");
		final Process program = builder.start();
		program.waitFor(60, TimeUnit.SECONDS);
		assertEquals(0, program.exitValue());
		final Path log = dir.resolve("vendor/BravaRix/" + BuildInfo.getInstance().getReleaseVersion() + "/logs/log.txt");
		final String started = "BravaRix running build " + BuildInfo.getInstance().getBuildNumber();
		final long end = System.currentTimeMillis() + 30_000;
		while (!(Files.exists(log) && Files.readString(log).contains(started)) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertTrue(Files.exists(log) && Files.readString(log).contains(started), started);
		// the temporary folder can go once the program started again has ended
		ProcessHandle.allProcesses().filter(process -> process.info().commandLine().orElse("").contains(" " + BravaRix.class.getName()))
				.forEach(process -> process.onExit().orTimeout(30, TimeUnit.SECONDS).join());
	}
}
