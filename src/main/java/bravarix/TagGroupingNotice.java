/*
 * Notification posted after auto-detection. It states the detected pattern, shows the setting name
 * as code, and offers buttons to keep the result or adjust the configuration.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class TagGroupingNotice extends NotificationItem {
	final String pattern;
	final String settingName;
	final DetectionRegistry registry;

	TagGroupingNotice(final String id, final String groupId, final String label, final NotificationType type, final NotificationTarget target, final boolean expand, final NotificationHandler notificationHandler, final String pattern, final String settingName, final DetectionRegistry registry) {
		super(id, groupId, label, type, target, expand, notificationHandler);
		this.pattern = pattern;
		this.settingName = settingName;
		this.registry = registry;
	}

	@Override
	public void apply(@NotNull final CellRenderer2 renderer) {
		renderer.append("A significant amount of tags matching the " + this.pattern + " have been detected for this repository and the " + TagGroupingLabels.getName() + " feature in the Log Graph has been configured for this pattern now.");
		renderer.appendNewlines(2);
		renderer.append("The configuration can be adjusted using ");
		renderer.appendCode(this.settingName);
		renderer.append(".");
		renderer.appendNewlines(2);
		// The 'close' and 'config' commands come back through executeCommand.
		this.addButton("Use as Detected", "close", renderer);
		this.addSeparator(renderer);
		this.addButton("Adjust Configuration", "config", renderer);
		this.addSeparator(renderer);
		this.addNeverAgain(renderer);
	}

	@Override
	public void executeCommand(@NotNull final String command) {
		if ("close".equals(command)) {
			this.close();
		}
		else if ("config".equals(command)) {
			this.close();
			// Adjusting closes the notice and registers the configuration page's job with the
			// stored registry, rather than opening the dialog itself.
			TagGroupingConfigPage.register(this.registry);
		}
		else {
			// Any other command goes to NotificationItem.
			super.executeCommand(command);
		}

	}
}
