/*
 * Update notifier that passes all its settings to UpdateNotifier2 unchanged and differs only in
 * treating every update check as due, whatever version and date it is asked about.
 */
package com.miratra.bravarix;

import com.miratra.sc.application.ApplicationRestarter;

import bravarix.License;
import bravarix.NotificationManager;
import bravarix.ReleaseInfo;
import bravarix.UpdateNotifier2;
import bravarix.UpdateContext;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

class ChangelogUpdater extends UpdateNotifier2 {

	ChangelogUpdater(
			NotificationManager notificationHandler,
			ApplicationRestarter applicationRestarter,
			String changelogUrl,
			String autoupdatedUrl,
			UpdateContext sessionContext,
			License license,
			ReleaseInfo info) {
		super(notificationHandler, applicationRestarter, changelogUrl, autoupdatedUrl, sessionContext, license, info);
	}

	@Override
	public boolean isCheckDue(@NotNull String version, @NotNull Date date) {
		// Both arguments are ignored, so no interval or version rule can skip a check.
		return true;
	}

}
