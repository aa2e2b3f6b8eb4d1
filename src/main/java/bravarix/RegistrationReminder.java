/*
 * Notification asking the user to register, with a Register link and a remind-later option;
 * closing and postponing both go through changeState.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class RegistrationReminder extends NotificationItem {
	private final String actionId = "register";
	final BravaRixFrame frame;

	RegistrationReminder(final BravaRixFrame frame, final String id, final String name, final String title, final NotificationType state, final NotificationTarget config, final boolean clear, final NotificationHandler callback) {
		super(id, name, title, state, config, clear, callback);
		this.frame = frame;
	}

	/** {@inheritDoc} */
	@Override
	public void apply(@NotNull final CellRenderer2 renderer) {
		renderer.append(RegisterDialog.getFreeLicenseMessage());
		renderer.appendNewlines(2);
		renderer.appendLinked("Register", actionId);
		addSeparator(renderer);
		addRemindLater(renderer);
	}

	/** {@inheritDoc} */
	@Override
	public void executeCommand(@NotNull final String cmd) {
		// The Register link opens the session's view manager for the frame's host and then
		// postpones the reminder.
		if (actionId.equals(cmd)) {
			frame.session.getViewManager().open(frame.host);
			remindLater();
		} else {
			super.executeCommand(cmd);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void close() {
		changeState(0);
	}

	/** {@inheritDoc} */
	@Override
	protected void remindLater() {
		// Whole days left until the build's end date, from the millisecond difference. More than
		// 60 days gives 30; otherwise half is used, so 40 days gives 20.
		final int days = (int) ((BuildInfo.getInstance().getEndDate().getTime() - System.currentTimeMillis()) / 86400000);
		changeState(days > 60 ? 30 : days / 2);
	}
}
