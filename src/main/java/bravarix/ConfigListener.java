package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Saves the configuration edited in the page into the repository's git config when the page
 * is confirmed, then tells the registry so the Navigation log shows the new grouping.
 */
final class ConfigListener implements DialogListener {
	private final DetectionRegistry registry;
	private final TagGroupingConfigPage page;

	ConfigListener(@NotNull DetectionRegistry registry, @NotNull TagGroupingConfigPage page) {
		this.registry = registry;
		this.page = page;
	}

	@Override
	public void handleOption(int option) {
		if (option != 2) {
			return;
		}
		final TagGroupingConfig config = page.config;
		registry.addJob((repository, state) -> {
			try {
				TagGroupingConfig.save(repository, config);
				return (l) -> registry.configSaved();
			}
			catch (CommandException ex) {
				TagGroupingConfigPage.LOG.error(ex.getMessage(), ex);
				return (l) -> ErrorReporter.showError(ex, false, l);
			}
		});
	}
}
