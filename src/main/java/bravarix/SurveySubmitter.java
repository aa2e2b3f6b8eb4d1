/*
 * Sends survey answers in one HTTP POST using the DataOutputStream binary format: the form id, a
 * field count, then each key and value as writeUTF strings. The fields are one boolean per
 * question, followed by version, OS, license and comments. An IOException while writing or reading
 * the exchange leads to a reconnect as long as Connections.shouldRetry returns true. Success and
 * final failure both end in the result callback, with null or the exception.
 */
package bravarix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Posts the survey answers to the server, retrying the connection as long as
 * the connection failure handler asks for it.
 */
class SurveySubmitter implements ProgressTask {
  private static final Logger LOG = LoggerFactory.getLogger("q.survey");

  private final Survey form;
  private final Map answers;
  private final String comments;
  private final ResultCallback callback;
  private final UpdateContext settings;
  private final DialogListener2 context;

  public SurveySubmitter(@NotNull Survey form, @NotNull Map answers, @NotNull String comments,
                         @NotNull ResultCallback callback, @NotNull UpdateContext settings, @NotNull DialogListener2 context) {
    this.form = form;
    this.answers = answers;
    this.comments = comments;
    this.callback = callback;
    this.settings = settings;
    this.context = context;
  }

  @Override
  @Nullable
  public UiAction run(@NotNull ProgressHandle monitor, @NotNull FlagState flagState) throws AlreadyDoneException {
    try {
      // Each pass opens a fresh connection, because a failed one is disconnected in the catch
      // block before retrying.
      while (true) {
        URL url = this.form.getUrl();
        // An IOException from connect itself is outside the inner try, so it skips the retry
        // prompt and goes straight to the outer handler.
        HttpURLConnection conn = (HttpURLConnection) Connections.connect(url, this.settings.getAuthContext(), settings.getHttpContext(context));
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");

        try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
          out.writeUTF(form.getId());

          List fields = new ArrayList<>();

          for (SurveyQuestion question : (List<SurveyQuestion>) form.getQuestions()) {
            // Each question needs a Boolean entry in answers; a missing one fails on unboxing with
            // a NullPointerException, which neither catch block handles.
            fields.add(new IndexPair(question.getKey(), String.valueOf(((Boolean) this.answers.get(question)).booleanValue())));
          }

          fields.add(new IndexPair("version", this.settings.getBuildInfo().getVersion()));
          fields.add(new IndexPair("os", Settings.osName + "-" + Settings.osArch));
          // A null license is sent as an empty string, because writeUTF throws on null.
          fields.add(new IndexPair("license", StringUtil.nullToEmpty(this.settings.getLicense())));
          fields.add(new IndexPair("comments", this.comments));

          // The count goes before the pairs so the reader knows how many key/value strings follow;
          // with three questions it is 3 + 4 = 7.
          out.writeInt(fields.size());

          Iterator fieldIt = fields.iterator();

          while (fieldIt.hasNext()) {
            IndexPair field = (IndexPair) fieldIt.next();

            out.writeUTF((String) field.first);
            out.writeUTF((String) field.second);
          }

          out.flush();

          try (DataInputStream in = new DataInputStream(conn.getInputStream())) {
            // The server's single reply string ends the exchange; it is only logged.
            String ok = in.readUTF();

            LOG.info("Survey submitted: " + ok);
          }
        } catch (IOException e) {
          conn.disconnect();
          // When shouldRetry declines, the exception is rethrown to the outer catch; when it
          // agrees, continue builds the whole request again from the start.
          if (!Connections.shouldRetry(e, "Could not connect to " + url.getProtocol() + "://" + url.getHost() + ".",
                  UserIdentity.getEmail(), this.settings.getAuthContext(),
                  this.settings.getHttpContext(this.context), this.context)) {
            throw e;
          }
          continue;
        }

        return this.callback.finished(null);
      }
    } catch (IOException e) {
      // Errors are logged and passed to the callback instead of escaping run.
      LOG.error(e.getMessage(), e);
      return this.callback.finished(e);
    }
  }
}
