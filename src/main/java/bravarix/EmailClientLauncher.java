/*
 * Opens the user's email client with a message whose address and subject come from the subclass,
 * plus an optional body and attachment. On desktop platforms EmailLauncher sends everything,
 * including the attachment. Elsewhere a mailto URI is built and opened by a platform command,
 * without the attachment. Any failure is logged and, when a dialog runner is supplied, reported
 * with an error dialog asking the user to send the email manually.
 */
package bravarix;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.io.EmailLauncher;
import com.miratra.io.ProcessException;
import com.miratra.io.ProcessExecutor;

public abstract class EmailClientLauncher {

    private static final Logger LOG = LoggerFactory.getLogger("q.openEmailClient");

    private final ProcessRunner processRunner;

    protected abstract String getAddress();

    protected abstract String getSubject();

    protected EmailClientLauncher(@NotNull ProcessRunner processRunner) {
        this.processRunner = processRunner;
    }

    public void open(@Nullable DialogListener2 dialogRunner) {
        String address = getAddress();
        String subject = getSubject();
        String body = getBody();
        if (Platform2.isDesktop()) {
            try {
                EmailLauncher.sendEmail(address, subject, body, getAttachment(), processRunner);
            } catch (IOException e) {
                LOG.error(e);
                showOpenFailure(address, dialogRunner);
            }
        } else {
            final StringBuilder sb = new StringBuilder();
            sb.append("mailto:");
            sb.append(address);
            // Query parameters are added only when a subject exists, and the body only after it. A
            // null subject therefore yields a bare "mailto:" plus the address, even if there is a
            // body.
            if (subject != null) {
                sb.append("?SUBJECT=");
                sb.append(StringUtil.urlEncode(subject));
                if (!StringUtil.isEmpty(body)) {
                    sb.append("&BODY=");
                    sb.append(StringUtil.urlEncode(body));
                }
            }
            final List<String> cmdLine;
            // macOS opens the URI with /usr/bin/open; any other non-desktop platform uses
            // rundll32's URL handler.
            if (Platform2.isMac()) {
                cmdLine = Arrays.asList("/usr/bin/open", sb.toString());
            } else {
                cmdLine = Arrays.asList("rundll32.exe", "URL.DLL,FileProtocolHandler", sb.toString());
            }
            try {
                new ProcessExecutor(cmdLine, processRunner).execute();
            } catch (ProcessException ex) {
                LOG.error(ex);
                showOpenFailure(address, dialogRunner);
            }
        }
    }

    private static void showOpenFailure(String address, @Nullable DialogListener2 dialogRunner) {
        // Without a dialog runner the failure is only logged by the caller.
        if (dialogRunner != null) {
            TaskFactory.showError(
                    "qOpenEmailClientFailed",
                    "Open Email Client",
                    "Failed to open email client.",
                    "Please send the email to " + address + " manually.",
                    false,
                    dialogRunner
            ).open(DialogListener.NONE);
        }
    }

    protected @Nullable String getBody() {
        return null;
    }

    protected @Nullable Path getAttachment() {
        return null;
    }

}
