/*
 * Warning dialog shown at startup for an expired build. It offers a button that opens a browser at
 * the download address, an Exit button, and, for demo builds, a Continue button that stays
 * disabled for 30 seconds while a timer counts down on its label. Choosing Continue sets the
 * shared flag before closing.
 */
package com.miratra.bravarix;

import bravarix.Action;
import bravarix.BooleanFlag;
import bravarix.ButtonGroup;
import bravarix.ButtonRole;
import bravarix.DialogButtons;
import bravarix.DialogContent;
import bravarix.DialogListener2;
import bravarix.MessageDialog;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

public final class ExpiredStartupDialog extends MessageDialog {

	private final String downloadUrl;
	private final boolean isDemo;
	/**
	 * Created only in demo mode, otherwise null; the timer and ContinueButton reach it through
	 * package access.
	 */
	Action continueButton;
	final BooleanFlag flag;

	public ExpiredStartupDialog(@NotNull String title, @NotNull String message, @NotNull String downloadUrl,
			boolean isDemo,
			@NotNull String buildId, @NotNull DialogListener2 listener2, BooleanFlag flag) {
		super(WARNING, "dgStartupExpired", title, message, buildId, listener2);
		this.downloadUrl = downloadUrl;
		this.isDemo = isDemo;
		this.flag = flag;
	}

	@Override
	protected Button createButton(@NotNull DialogButtons buttons, @NotNull ButtonGroup group) {
		// The download button is created first and is the one returned.
		Button button = createActionButton(
				new DialogContent("Download New Version", downloadUrl, "Open Browser", getContext()),
				ButtonRole.AFFIRMATION, buttons, group);
		if (isDemo) {
			continueButton = new ContinueButton(this, "Continue (30)");
			continueButton.setEnabled(false);
			// The start time is taken once here, so the countdown runs from when the buttons are
			// built, not from each tick.
			long startMillis = System.currentTimeMillis();
			new CountdownTimer(this, 100, true, getShell(), startMillis).start();
			createActionButton(
					continueButton,
					ButtonRole.AFFIRMATION, buttons, group);
		}
		// Exit closes with 2, the same value ContinueButton uses; only the flag differs.
		createTextButton("Exit", 2, ButtonRole.CANCEL, buttons, group);
		return button;
	}

	@Override
	protected void close(int result) {
		super.close(result);
	}

}
