/*
 * Blocking task that builds the expiry warning dialog on demand from stored values plus the UI
 * thread's action context, passing along the flag that the dialog's Continue action sets.
 */
package com.miratra.bravarix;

import bravarix.BlockingTask;
import bravarix.BooleanFlag;
import bravarix.Dialog;
import bravarix.UiThread;

import org.jetbrains.annotations.NotNull;

class ExpiredDialogFactory extends BlockingTask {

	final String buildId;
	final BooleanFlag flag;
	final boolean isDemo;
	final String title;
	final String downloadUrl;
	final String infoUrl;

	ExpiredDialogFactory(String title, String downloadUrl, String infoUrl, boolean isDemo, String buildId,
			BooleanFlag flag) {
		super();
		this.title = title;
		this.downloadUrl = downloadUrl;
		this.infoUrl = infoUrl;
		this.isDemo = isDemo;
		this.buildId = buildId;
		this.flag = flag;
	}

	@NotNull
	@Override
	protected Dialog createTask() {
		// The arguments go in field order, so downloadUrl lands in the dialog's message parameter
		// and infoUrl in its download link parameter.
		return new ExpiredStartupDialog(title, downloadUrl, infoUrl, isDemo, buildId, UiThread.getActionContext(),
				flag);
	}

}
