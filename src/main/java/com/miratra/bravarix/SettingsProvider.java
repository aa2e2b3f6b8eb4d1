/*
 * Context for AppContext: it returns the date-format settings from config and the runtime built
 * once from them.
 */
package com.miratra.bravarix;

import bravarix.AppConfig;
import bravarix.DateFormatSettings;
import bravarix.Context;
import bravarix.ApplicationRuntime;

import org.jetbrains.annotations.NotNull;

class SettingsProvider implements Context {
  final AppContext owner;
  final AppConfig config;
  final ApplicationRuntime storage;

  SettingsProvider(final AppContext owner, final AppConfig config, final ApplicationRuntime storage) {
    this.owner = owner;
    this.config = config;
    this.storage = storage;
  }

  @Override
  @NotNull
  public DateFormatSettings getSettings() {
    // Read from config on each call, not stored.
    return config.getDateFormat();
  }

  @Override
  @NotNull
  public ApplicationRuntime getRuntime() {
    return storage;
  }
}
