package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Help > Check for Latest Build: fetches the newest build of the channel; offered to preview
 * builds, or always when asked to.
 */
class CheckLatestBuildAction extends Action {
  private final UpdateChecker updater;
  private final HttpContext httpContext;
  private final ActionContext context;
  private final boolean always;

  CheckLatestBuildAction(@NotNull UpdateChecker updater, @NotNull HttpContext httpContext, @NotNull ActionContext context, boolean always) {
    this.updater = updater;
    this.httpContext = httpContext;
    this.context = context;
    this.always = always;
  }

  @Override
  protected boolean isAvailable() {
    return always || BuildInfo.getInstance().isTrial();
  }

  @Override
  protected void doPerform() {
    updater.fetchLatestBuild(httpContext, context);
  }
}
