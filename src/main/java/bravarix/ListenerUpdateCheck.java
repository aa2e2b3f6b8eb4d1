/*
 * Delivers the outcome of an update check to one UpdateListener. notifyResult passes the work to
 * UiThread.runLater. That deferred task either reports a single error message built from the
 * exception, or passes each non-null result to its listener callback. On the non-error path it
 * always ends with buildRuleNames.
 */
package bravarix;

import java.io.IOException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.jetbrains.annotations.Nullable;

class ListenerUpdateCheck extends UpdateCheck {

  final UpdateListener listener;

  ListenerUpdateCheck(boolean manual,
                      ProxySettings network,
                      HttpContext httpContext,
                      Map<String, String> extraParams,
                      CheckRequest checkRequest,
                      DialogListener2 dialogListener,
                      UpdateListener listener) {
    super(manual, network, httpContext, extraParams, checkRequest, dialogListener);

    this.listener = listener;
  }

  @Override
  protected void notifyResult(URL url, @Nullable ProductVersion version, @Nullable MajorVersion major, @Nullable List<UpdateInfo> infos, @Nullable Survey survey, @Nullable IOException checkException) {
    // Every listener call happens inside the task given to UiThread.runLater, not directly in the
    // thread that called notifyResult.
    UiThread.runLater(() -> {
      if (checkException != null) {
        StringBuilder errorMsg = new StringBuilder();
        // An unknown host names only the text of the exception. Any other failure names the
        // protocol and host of the check URL, never its path or query.
        if (checkException instanceof UnknownHostException) {
          errorMsg.append("Unknown host '");
          errorMsg.append(checkException.getMessage());
          errorMsg.append("'.");
        } else {
          errorMsg.append("Failed to connect to '");
          errorMsg.append(url.getProtocol());
          errorMsg.append("://");
          errorMsg.append(url.getHost());
          errorMsg.append("'.");
          // For SSL failures the exception message is also appended, after a blank line.
          if (checkException instanceof SSLException) {
            errorMsg.append("\n\n");
            errorMsg.append(checkException.getMessage());
          }
        }
        listener.onError(errorMsg.toString(), checkException);
      } else {
        if (version != null) {
          listener.onVersion(version);
        }

        if (major != null) {
          listener.onMajor(major);
        }

        if (infos != null) {
          for (UpdateInfo info : infos) {
            listener.onInfo(info);
          }
        }

        if (survey != null) {
          listener.onSurvey(survey);
        }

        // Called after the other callbacks on every non-error result, even when every argument was
        // null or infos was empty.
        listener.buildRuleNames();
      }
    });
  }
}
