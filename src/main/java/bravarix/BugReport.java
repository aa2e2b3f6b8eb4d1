/*
 * Holds the data of one bug report and sends it. submitReport posts a zip to url: its first entry,
 * header.txt, carries the header from BugFileWriter, the email and an optional comment, and the
 * subclass then adds its own entries through writeEntries. The caller passes the outcome to
 * finish, which updates the progress action and notifies the subclass through onSendResult.
 * readLog and writeLog keep free text in logFile, and createWidget wires a BugErrorHandler and a
 * BugFileSource over the same fields into ReportActions.
 */
package bravarix;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;

import com.miratra.io.FileUtil;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class BugReport {
    /**
     * Shared with BugErrorHandler, which logs reveal failures here.
     */
    static final Logger log;
    final String name;
    final String title;
    final Path reportFile;
    /**
     * BugFileSource returns this value as the recipient address, not as a subject line.
     */
    final String subject;
    final String version;
    /**
     * Target of the POST in submitReport; a malformed value fails there and is returned as the
     * error message.
     */
    final String url;
    @NotNull
    private final BugFileWriter bugFile;
    private final Path logFile;
    final ArchiveInfo fileSet;
    final ActionContext parent;
    final ProcessRunner storage;
    private final BugReportAction progress;
    /**
     * Set to true in the constructor; finish ANDs it with the send result to decide whether the
     * progress action stays enabled.
     */
    private boolean enabled;

    static {
        log = LoggerFactory.getLogger("q.bugDialog");
    }

    protected abstract LimitedTextEditor createAction();

    @Nullable
    protected abstract String getSubject();

    /**
     * Called after header.txt is closed, so each entry the subclass adds follows the header;
     * submitReport closes the stream afterwards.
     */
    protected abstract void writeEntries(final ZipOutputStream p0) throws IOException;

    /**
     * Receives the same flag passed to finish, after the progress action has already been updated.
     */
    protected abstract void onSendResult(final boolean p0);

    protected abstract void onDismiss();

    /**
     * Every argument is null-checked; the index passed to throwNullArgument is the parameter
     * position and appears in the exception message.
     */
    protected BugReport(@NotNull final String name, @NotNull final String actionName, @NotNull final String title, @NotNull final Path reportFile, @NotNull final String subject, @NotNull final String version, @NotNull final String url, @NotNull final BugFileWriter bugFile, @NotNull final Path logFile, @NotNull final ArchiveInfo fileSet, @NotNull final ProcessRunner storage, @NotNull final ActionContext parent) {
        if (name == null) {
            throwNullArgument(0);
        }
        if (actionName == null) {
            throwNullArgument(1);
        }
        if (title == null) {
            throwNullArgument(2);
        }
        if (reportFile == null) {
            throwNullArgument(3);
        }
        if (subject == null) {
            throwNullArgument(4);
        }
        if (version == null) {
            throwNullArgument(5);
        }
        if (url == null) {
            throwNullArgument(6);
        }
        if (bugFile == null) {
            throwNullArgument(7);
        }
        if (logFile == null) {
            throwNullArgument(8);
        }
        if (fileSet == null) {
            throwNullArgument(9);
        }
        if (storage == null) {
            throwNullArgument(10);
        }
        if (parent == null) {
            throwNullArgument(11);
        }
        this.name = name;
        this.title = title;
        this.reportFile = reportFile;
        this.subject = subject;
        this.version = version;
        this.url = url;
        this.logFile = logFile;
        this.fileSet = fileSet;
        this.bugFile = bugFile;
        this.parent = parent;
        this.storage = storage;
        // actionName is not stored; it is used only to build the progress action, which receives
        // this report before enabled is set.
        this.progress = new BugReportAction(this, actionName);
        this.enabled = true;
    }

    @Nullable
    public String readLog() {
        try {
            return FileUtil.readString(Files.newInputStream(this.logFile));
        } catch (IOException ex) {
            // A read failure is not reported; the user's signature is returned in place of the log
            // text.
            return UserIdentity.getSignature();
        }
    }

    /**
     * Each call builds a fresh error handler and email source bound to this report and its storage
     * runner.
     */
    public ActionListener createWidget(final Display display) {
        final BugErrorHandler listener = new BugErrorHandler(this);
        final BugFileSource source = new BugFileSource(this, this.storage);
        return new ReportActions(this, source, listener, display);
    }

    public Action getProgress() {
        return this.progress;
    }

    public void cancel() {
        this.progress.cancel();
    }

    void writeLog(final String s) {
        try {
            // Write failures are swallowed, so the caller cannot tell whether the text was saved.
            FileUtil.writeString(this.logFile, s);
        } catch (IOException ex) {
        }
    }

    @Nullable
    final String submitReport(@Nullable final String s, @Nullable final String s2) {
        try {
            final URL url = new URL(this.url);
            final ArrayList<Proxy> list = new ArrayList<Proxy>();
            try {
                // Candidate proxies come from the default selector; if the URL cannot become a URI
                // the list stays empty.
                list.addAll(ProxySelector.getDefault().select(url.toURI()));
            } catch (URISyntaxException ex) {
                BugReport.log.error(ex.getMessage(), ex);
            }
            HttpURLConnection httpURLConnection = null;
            // The first proxy whose openConnection succeeds is used; a failing proxy is logged and
            // the next one is tried.
            for (final Proxy proxy : list) {
                try {
                    httpURLConnection = (HttpURLConnection) url.openConnection(proxy);
                    break;
                } catch (IOException ex2) {
                    BugReport.log.warn(ex2.getMessage());
                }
            }
            // With no candidates or all of them failing, the default openConnection is used.
            if (httpURLConnection == null) {
                httpURLConnection = (HttpURLConnection) url.openConnection();
            }
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("POST");
            // TLS setup must happen before connect, since it configures the connection that
            // connect opens.
            if (httpURLConnection instanceof HttpsURLConnection) {
                new TlsOnlySocketConfigurer(this).configure((HttpsURLConnection) httpURLConnection);
            }
            httpURLConnection.connect();
            // The zip is streamed straight into the request body through a 32 KB buffer rather
            // than built on disk.
            try (final ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(httpURLConnection.getOutputStream(), 32768))) {
                zipOutputStream.putNextEntry(new ZipEntry("header.txt"));
                final PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(zipOutputStream, StandardCharsets.UTF_8));
                // writeHeader writes nothing when BugFileWriter has no config, leaving only the
                // email and comment lines.
                this.bugFile.writeHeader(printWriter);
                printWriter.println("email=" + StringUtil.nullToEmpty(s));
                printWriter.flush();
                if (s2 != null) {
                    printWriter.println("COMMENT");
                    printWriter.println(s2);
                }
                // The text must be flushed into the zip before closeEntry, or the buffered comment
                // would be lost or land in the next entry.
                printWriter.flush();
                zipOutputStream.closeEntry();
                this.writeEntries(zipOutputStream);
            }
            // Reading the response completes the request; HttpURLConnection.getInputStream throws
            // for error status codes, turning a rejected upload into a returned error.
            try (final InputStream inputStream = httpURLConnection.getInputStream()) {
                inputStream.read();
            }
            return null;
        } catch (Throwable t) {
            BugReport.log.error(t.getMessage(), t);
            return StringUtil.nullToEmpty(t.getLocalizedMessage());
        }
    }

    final void finish(final boolean b) {
        // For example, a failed send (false) disables the action even when enabled is true, so it
        // cannot be triggered again.
        this.progress.setEnabled(this.enabled && b);
        this.onSendResult(b);
    }

    private static void throwNullArgument(final int p0) {
        // Indices 1 to 11 map to their own number; 0 and any other value map to "0".
        final Object[] array = new Object[1];
        switch (p0) {
            case 1: {
                array[0] = "1";
                break;
            }
            case 2: {
                array[0] = "2";
                break;
            }
            case 3: {
                array[0] = "3";
                break;
            }
            case 4: {
                array[0] = "4";
                break;
            }
            case 5: {
                array[0] = "5";
                break;
            }
            case 6: {
                array[0] = "6";
                break;
            }
            case 7: {
                array[0] = "7";
                break;
            }
            case 8: {
                array[0] = "8";
                break;
            }
            case 9: {
                array[0] = "9";
                break;
            }
            case 10: {
                array[0] = "10";
                break;
            }
            case 11: {
                array[0] = "11";
                break;
            }
            default: {
                array[0] = "0";
                break;
            }
        }
        final String format = String.format("Argument %s for @NotNull parameter must not be null", array);
        // Always throws; for example, index 7 gives "Argument 7 for @NotNull parameter must not be
        // null".
        throw new IllegalArgumentException(format);
    }
}
