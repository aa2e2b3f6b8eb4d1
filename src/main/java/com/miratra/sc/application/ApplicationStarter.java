/*
 * Base for program entry points. start builds a jopt-simple parser, lets configureOptions declare
 * the options, parses the constructor's arguments and hands the result to run. helpOption is set
 * only in the base configureOptions, so an override that skips super leaves isHelpOnly without it.
 * printHelp uses optionParser, which exists only once start has run.
 */
package com.miratra.sc.application;

import bravarix.LogForwarder;
import bravarix.LogSink;
import bravarix.LoggerFactory;
import bravarix.VmOptions;

import java.io.IOException;
import java.util.Arrays;

import joptsimple.OptionException;
import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public abstract class ApplicationStarter extends AppBootstrap {
  private final String[] args;
  private OptionParser optionParser;
  private OptionSpec<Void> helpOption;

  protected ApplicationStarter(@NotNull String appName, @NotNull String[] args) {
    super(appName);
    this.args = args;
  }

  public final void start() {
    optionParser = new OptionParser();
    configureOptions(optionParser);
    final OptionSet options;
    try {
      options = optionParser.parse(args);
    } catch (OptionException e) {
      System.err.println(e.getMessage());
      printHelp();
      System.exit(-1);
      return;
    }
    run(options);
  }

  protected void configureOptions(@NotNull OptionParser optionParser) {
    helpOption = optionParser.acceptsAll(Arrays.asList("h", "help"), "show this help").forHelp();
  }

  protected abstract void run(@NotNull OptionSet options);

  protected final boolean isHelpOnly(@NotNull OptionSet options) {
    return options.has(helpOption);
  }

  protected final void printHelp() {
    try {
      optionParser.printHelpOn(System.out);
    } catch (IOException e) {
      LoggerFactory.getLogger("sc.application").error(e.getMessage(), e);
    }
  }

  protected final void configureDisplay(@NotNull VmOptions options, @NotNull Display display) {
    // The VM options are refreshed when the display is disposed.
    display.disposeExec(options::refresh);
  }

  protected final void addSink(@NotNull LogSink sink) {
    final LogSink current = LoggerFactory.getSink();
    // When a sink is already registered, both are wrapped in a LogForwarder so the earlier one
    // stays registered; otherwise the new sink is registered on its own.
    LoggerFactory.register(current != null ? new LogForwarder(current, sink) : sink);
  }
}
