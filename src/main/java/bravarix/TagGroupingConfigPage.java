/*
 * Modal, resizable dialog that edits a repository's tag grouping configuration through a
 * ConfigEditor and keeps the latest config in a field. Its register method adds a detection job.
 * The job loads the stored config and, unless the flag state is done, returns an action that opens
 * this dialog with a ConfigListener.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public class TagGroupingConfigPage extends ManagedDialog {

	static final Logger LOG = LoggerFactory.getLogger("bravarix.model.groupConfig");

	public static void register(@NotNull DetectionRegistry detectionRegistry) {
		detectionRegistry.addJob((repository, state) -> {
			try {
				TagGroupingConfig config = TagGroupingConfig.load(repository);

				if (state.isDone()) {
					return null;
				}

				return (listener) -> {
					TagGroupingConfigPage configPage = new TagGroupingConfigPage(config, "Tags, branches and other refs matched by this configuration will be displayed in the Navigation graph.", listener);
					configPage.open(new ConfigListener(detectionRegistry, configPage));
				};
			}
			catch (CommandException ex) {
				LOG.error(ex.getMessage(), ex);
				// A load failure is logged and becomes an action that shows the error instead of
				// the dialog.
				return (l) -> ErrorReporter.showError(ex, false, l);
			}
		});
	}

	private final ConfigEditor editor;

	TagGroupingConfig config;

	private TagGroupingConfigPage(@NotNull TagGroupingConfig config, @NotNull String description, @NotNull DialogListener2 listener) {
		super(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL, "dgRefMapperGroupConfig", "Configure patterns for grouping tags of this repository", description, listener);
		this.config = config;
		this.editor = new ConfigEditor();
		this.setTitle(TagGroupingLabels.getConfigureLabel());
	}

	@Override
	protected void onEditorsSaved() throws CancelException {
		// The edited config is taken from the editor before the superclass continues, so the field
		// already holds the saved values.
		this.config = this.editor.getConfig();
		super.onEditorsSaved();
	}

	@Override
	protected @NotNull Control createContent(@NotNull Composite parent) {
		Control content = this.editor.createContents(parent, this.getRegistrar());
		// The editor gets the current config only after its controls have been created.
		this.editor.setConfig(this.config);
		return content;
	}
}
