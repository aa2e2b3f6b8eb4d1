/*
 * Repeating timer that counts down 30 seconds from a fixed start time, showing the seconds left on
 * the dialog's Continue button and enabling it once time is up.
 */
package com.miratra.bravarix;

import bravarix.RepeatingTimer;

import org.eclipse.swt.widgets.Widget;

class CountdownTimer extends RepeatingTimer {

	final ExpiredStartupDialog owner;
	final long startMillis;

	CountdownTimer(ExpiredStartupDialog expiredStartupDialog, int interval, boolean repeat, Widget widget, long startMillis) {
		super(interval, repeat, widget);
		this.owner = expiredStartupDialog;
		this.startMillis = startMillis;
	}

	@Override
	protected void tick() {
		// Whole seconds by integer division: 12,400 ms elapsed gives 12, so the label reads
		// "Continue (18)".
		long seconds = (System.currentTimeMillis() - startMillis) / 1000;
		long remaining = 30L - seconds;
		if (remaining <= 0) {
			// Stopping keeps later ticks from touching the button again.
			stop();
			owner.continueButton.setEnabled(true);
			owner.continueButton.setName("Continue");
		}
		else {
			owner.continueButton.setName("Continue (" + remaining + ")");
		}
	}

}
