/*
 * Performs the update check when the action runs, passing the checker the HTTP context and the
 * action context that the constructor received.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Help > Check for New Version.
 */
class CheckVersionAction extends Action {
  private final UpdateChecker updater;
  private final HttpContext httpContext;
  private final ActionContext context;

  CheckVersionAction(@NotNull UpdateChecker updater, @NotNull HttpContext httpContext, @NotNull ActionContext context) {
    this.updater = updater;
    this.httpContext = httpContext;
    this.context = context;
  }

  @Override
  protected void doPerform() {
    updater.checkForUpdate(httpContext, context);
  }
}
