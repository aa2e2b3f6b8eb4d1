package com.miratra.bravarix;

import com.miratra.sc.application.ApplicationRestarter;

import bravarix.License;
import bravarix.NotificationHandler;
import bravarix.ReleaseInfo;
import bravarix.UpdateBase;
import bravarix.UpdateContext;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

class ChangelogUpdater extends UpdateBase {

	ChangelogUpdater(
			NotificationHandler notificationHandler,
			ApplicationRestarter applicationRestarter,
			String changelogUrl,
			String autoupdatedUrl,
			UpdateContext sessionContext,
			License license,
			ReleaseInfo info) {
		super(notificationHandler, applicationRestarter, changelogUrl, autoupdatedUrl, sessionContext, license, info);
	}

	@Override
	public boolean isAvailable(@NotNull String version, @NotNull Date date) {
		return true;
	}

}
