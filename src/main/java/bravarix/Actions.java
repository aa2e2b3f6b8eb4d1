/*
 * Creates the help actions and the About dialog from the application paths, the register launcher
 * and the build info. The heap-dump action exists only when the flag given at construction is set.
 * Otherwise createHeapDumpAction returns null, which callers must check.
 */
package bravarix;

import com.miratra.sc.application.ApplicationPaths;

import org.jetbrains.annotations.NotNull;

public final class Actions {
	private final boolean heapDumpEnabled;
	private final ApplicationPaths application;
	private final RegisterLauncher registerLauncher;
	private final ProcessRunner runner;

	public Actions(boolean heapDumpEnabled, @NotNull ApplicationPaths application, @NotNull RegisterLauncher registerLauncher, @NotNull ProcessRunner runner) {
		this.heapDumpEnabled = heapDumpEnabled;
		this.application = application;
		this.registerLauncher = registerLauncher;
		this.runner = runner;
	}

	@NotNull
	public Action createRegisterAction(@NotNull ActionContext context) {
		final Action action = new ActivateAction(registerLauncher, context);
		action.setName("Register...");
		return action;
	}

	@NotNull
	public Dialog createAboutDialog(@NotNull ActionContext context) {
		// The licence is read from the launcher's store each time a dialog is created.
		return new AboutDialog(application, registerLauncher.getLicenseStore().getLicense(), context);
	}

	public Action createHeapDumpAction(@NotNull ActionContext context) {
		if (!heapDumpEnabled) {
			return null;
		}
		final Action action = new HeapDumpAction(application, BuildInfo.getInstance(), context);
		action.setName("Create Heap Dump");
		return action;
	}
}
