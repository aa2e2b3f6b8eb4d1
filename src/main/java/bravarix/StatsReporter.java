package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Sends the usage statistics that were recorded since the last report along with the periodic
 * update check. Nothing records statistics in this program, so there is never anything to send.
 */
public final class StatsReporter {
  private static final Logger LOG = LoggerFactory.getLogger("q.application.update");
  private static final StatsReporter INSTANCE = new StatsReporter();

  private StatsReporter() {
  }

  @NotNull
  public static StatsReporter getInstance() {
    return INSTANCE;
  }

  public void report(@NotNull AuthContext proxy, @NotNull HttpContext headers) {
    LOG.debug("No usage statistics to report.");
  }
}
