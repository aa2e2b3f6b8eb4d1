/*
 * Submits each detection job to a task queue built over the given executor. Each job opens the
 * repository at the location from the pool with the filter mode, runs against it and closes it. A
 * UiAction the job returns, or the error of a failed command, is then posted to the UI thread.
 * Detected configs become further jobs, and saving a config runs the callback.
 */
package bravarix;

import java.nio.file.Path;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the detection jobs of one repository one after the other in the background; what a job
 * leaves for the UI runs in the UI thread afterwards.
 */
public final class RepoDetectionRegistry implements DetectionRegistry {
	private static final Logger LOG = LoggerFactory.getLogger("bravarix.model.groupConfig");

	private final RepositoryPool pool;
	private final TreeFilterPolicy mode;
	private final Path location;
	private final ActionContext context;
	private final TaskQueue queue;
	private final Runnable onConfigSaved;

	public RepoDetectionRegistry(@NotNull RepositoryPool pool, @NotNull Path location, @NotNull TreeFilterPolicy mode, @NotNull ActionContext context, @NotNull Executor runner, @NotNull Runnable onConfigSaved) {
		this.pool = pool;
		this.onConfigSaved = onConfigSaved;
		this.location = location;
		this.mode = mode;
		this.context = context;
		this.queue = new SerialTaskQueue(runner);
	}

	@Override
	public void addJob(@NotNull DetectionJob detectionJob) {
		queue.submit(new QueueTask() {
			@Override
			public String getName() {
				return "Ref group detection";
			}

			@Override
			public void run(@NotNull FlagState flag) {
				final UiAction action;
				// Try-with-resources closes the repository before the catch block or any UI
				// follow-up runs.
				try (ManagedRepository repository = new ManagedRepository(new FilePath(location), pool, mode)) {
					action = detectionJob.run(repository.getRepository().getRepository(), flag);
				}
				catch (CommandException ex) {
					LOG.error(ex.getMessage(), ex);
					UiThread.runLater(() -> ErrorReporter.showError(ex, false, context));
					// The return is required because action stays unassigned when the job fails.
					return;
				}
				if (action != null) {
					UiThread.runLater(() -> action.runInEdt(context));
				}
			}
		});
	}

	@Override
	public void notifyDetected(@NotNull DetectionCallback callback, @NotNull String description, @NotNull TagGroupingConfig config) {
		addJob((repository, state) -> callback.run(repository, config, description));
	}

	@Override
	public void configSaved() {
		onConfigSaved.run();
	}
}
