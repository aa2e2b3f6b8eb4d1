/*
 * Dialog action that records the choice to continue in the owning dialog's flag and then closes
 * that dialog.
 */
package com.miratra.bravarix;

import bravarix.Action;

class ContinueButton extends Action {

	final ExpiredStartupDialog owner;

	ContinueButton(ExpiredStartupDialog expiredStartupDialog, String name) {
		super(name);
		this.owner = expiredStartupDialog;
	}

	@Override
	protected void doPerform() {
		owner.flag.set(true);
		// Result 2 is also the Exit button's value, so the flag set first is what tells the two
		// apart.
		owner.close(2);
	}

}
