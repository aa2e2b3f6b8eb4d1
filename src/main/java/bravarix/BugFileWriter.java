package bravarix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.miratra.io.FileUtil;
import com.miratra.io.PathUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BugFileWriter implements Logger, LogSink {

    private static final int maxDialogsToShow;
    private static final int maxBugZipFileCount;
    private static final long runId;
    @NotNull
    private static final DateFormat timestampFormat;
    @NotNull
    private static final DecimalFormat uptimeFormat;
    @Nullable
    private static BugFileWriter instance;
    private static ReportChoice environment;
    private static boolean debugging;
    @NotNull
    private static ErrorDetailExtractor exceptionFormatter;
    @NotNull
    private static AdditionalFieldsProvider extraFieldsProvider;

    static {
        runId = new Random().nextLong();
        maxDialogsToShow = Settings.getInt("bugFile.maxDialogsToShow", 0, 50, DebugFlags.verbose ? 0 : 3);
        maxBugZipFileCount = Settings.getInt("bugFile.maxBugZipFileCount", 1, 50, Math.max(2, maxDialogsToShow + 1));
        timestampFormat = FormatUtils.threadSafe(new SimpleDateFormat("yyyyMMddHHmmss"));
        uptimeFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
        BugFileWriter.debugging = DebugFlags.debug;
        BugFileWriter.exceptionFormatter = ErrorDetailExtractor.DEFAULT;
        BugFileWriter.extraFieldsProvider = AdditionalFieldsProvider.EMPTY;
    }

    private final Path file;
    private final Set sentTraces;
    @Nullable
    private BugReportSettings config;
    PrintWriter writer;
    private FatalErrorShell dialog;
    private int exceptionCount;
    private int dialogCount;
    private boolean overflowReported;

    public static String getRunId() {
        return Long.toHexString(BugFileWriter.runId);
    }

    public static void setEnvironment(@NotNull ReportChoice env) {
        if (env == null) {
            throwNullArgument(0);
        }
        BugFileWriter.environment = env;
    }

    public static void install(final Path directory, @NotNull LogSink logSink, @NotNull ErrorDetailExtractor exceptionFormatter, @NotNull AdditionalFieldsProvider extraFieldsProvider) throws IOException {
        if (logSink == null) {
            throwNullArgument(1);
        }
        if (exceptionFormatter == null) {
            throwNullArgument(2);
        }
        if (extraFieldsProvider == null) {
            throwNullArgument(3);
        }
        // remove leftover logs and bug archives older than ten days
        for (final Path bugFile : FileUtil.listFilesNormalized(directory)) {
            if (PathUtils.nameOf(bugFile).startsWith("~current-log.")) {
                PathUtils.deleteQuietly(bugFile);
            } else if (PathUtils.nameOf(bugFile).startsWith("bug-") && PathUtils.nameOf(bugFile).endsWith(".zip")) {
                final String timestampString = PathUtils.nameOf(bugFile).substring("bug-".length());
                final String timestampString2 = timestampString.substring(0, timestampString.length() - ".zip".length());
                try {
                    if (BugFileWriter.timestampFormat.parse(timestampString2).getTime() < System.currentTimeMillis() - 864000000L) {
                        PathUtils.deleteQuietly(bugFile);
                    }
                } catch (ParseException ex) {}
            }
        }
        final Path file = directory.resolve("~current-log." + System.currentTimeMillis() + ".tmp");
        BugFileWriter.instance = new BugFileWriter(file);
        BugFileWriter.exceptionFormatter = exceptionFormatter;
        BugFileWriter.extraFieldsProvider = extraFieldsProvider;
        LoggerFactory.register(new LogForwarder(logSink, BugFileWriter.instance));
    }

    public static void setConfig(@Nullable final BugReportSettings config) {
        BugFileWriter.instance.config = config;
    }

    public static void setDebugging(final boolean debugging) {
        BugFileWriter.debugging = debugging;
    }

    @NotNull
    public static BugFileWriter getInstance() {
        BugFileWriter instance;
        if ((instance = BugFileWriter.instance) == null) {
            throwNullArgument(4);
        }
        return instance;
    }

    public static void writeStackTrace(final Throwable throwable, @NotNull final Writer writer, @Nullable final BugReportSettings config, final Logger logger) throws IOException {
        if (writer == null) {
            throwNullArgument(5);
        }
        formatStackTrace(throwable, writer, config);
    }

    private BugFileWriter(final Path file) throws IOException {
        this.sentTraces = new HashSet();
        this.file = file;
        this.writer = new PrintWriter(PathUtils.openOutputStream(file));
        ShutdownHooks.add(new BugFileCleanup(this, "Bug file " + file, file));
    }

    @Override
    public Logger getChild(final String s) {
        return this;
    }

    @Override
    public boolean isTraceEnabled() {
        return false;
    }

    @Override
    public boolean isDebugEnabled() {
        return false;
    }

    @Override
    public void trace(final Object o) {
    }

    @Override
    public void trace(final Object o, final Throwable t) {
    }

    @Override
    public void trace(final LogTopic logTopic) {
    }

    @Override
    public void debug(final Object o) {
    }

    @Override
    public void debug(final Object o, final Throwable t) {
    }

    @Override
    public void debug(final LogTopic logTopic) {
    }

    @Override
    public void trace(final LogTopic logTopic, final Throwable t) {
    }

    @Override
    public void info(final Object o) {
        this.logLine(String.valueOf(o));
    }

    @Override
    public void info(final Object o, final Throwable t) {
        this.logLine(String.valueOf(o));
        this.logException(t);
    }

    @Override
    public void warn(final Object o) {
        this.logLine(String.valueOf(o));
    }

    @Override
    public void warn(final Object o, final Throwable t) {
        this.logLine(String.valueOf(o));
        this.logException(t);
    }

    @Override
    public void error(final Object o) {
        this.logLine(String.valueOf(o));
    }

    @Override
    public void error(final Object o, final Throwable t) {
        this.logLine(String.valueOf(o));
        this.logException(t);
    }

    @Override
    public void fatal(final Object o) {
        this.logLine(String.valueOf(o));
    }

    @Override
    public void fatal(final Object o, final Throwable t) {
        this.logLine(String.valueOf(o));
        this.logException(t);
    }

    public Path getFile() {
        return this.file;
    }

    public void showDialog(final Throwable t, final String s, final DialogFactory dialogFactory, final ActionContext actionContext) {
        final Path zipBugFile = this.zipBugFile(t, s, actionContext);
        if (zipBugFile == null) {
            return;
        }
        UiThread.runLater(() -> {
            if (this.dialog != null) {
                this.dialog.unlockExit();
                return;
            }
            ++this.dialogCount;
            (this.dialog = dialogFactory.createInstance(zipBugFile, BugFileWriter.maxDialogsToShow == 0 || this.dialogCount <= BugFileWriter.maxDialogsToShow, actionContext)).addCloseListener(atomicBoolean -> this.dialog = null);
            this.dialog.open(DialogListener.NONE);
        });
    }

    public boolean reportException(@Nullable final String s, final Throwable t) {
        final Logger logger = getLogger();
        final int exceptionCount;
        synchronized (this) {
            exceptionCount = ++this.exceptionCount;
        }
        if (exceptionCount > BugFileWriter.maxBugZipFileCount) {
            logger.fatal("Too many exceptions, not sending any more.");
            return false;
        }
        if (this.config == null || BugFileWriter.environment == null || !BugFileWriter.environment.isSelected() || BugFileWriter.debugging) {
            return true;
        }
        logger.trace(() -> "Sending " + t.getClass());
        synchronized (this) {
            if (this.overflowReported) {
                return false;
            }
            if (t instanceof OutOfMemoryError) {
                this.overflowReported = true;
            }
        }
        final StringWriter stringWriter = new StringWriter();
        final String s2;
        try {
            if (s != null) {
                stringWriter.write(s);
            }
            s2 = (String) formatStackTrace(t, stringWriter, this.config).first;
        } catch (IOException ex) {
            this.logLine("FAILED TO SEND STACK TRACE.");
            logger.error(ex.getMessage(), ex);
            return true;
        }
        synchronized (this) {
            if (!this.sentTraces.add(s2)) {
                logger.warn("Ignoring already sent stack trace.");
                return false;
            }
        }
        this.postReport(stringWriter.toString(), exceptionCount, null, -1L, null);
        return true;
    }

    public void postReport(final String s, final int n, @Nullable final String s2, final long n2, @Nullable final String s3) {
        if (this.config == null || BugFileWriter.environment == null || !BugFileWriter.environment.isSelected()) {
            return;
        }
        final String threadName = getThreadName(Thread.currentThread());
        this.config.getStore().submit(() -> {
            final Logger logger = getLogger();
            try {
                String s4;
                if (s2 != null) {
                    s4 = this.config.getReportUrl();
                } else {
                    s4 = this.config.getCrashUrl();
                }
                final URL url = new URL(s4);
                final ArrayList<Proxy> list = new ArrayList<Proxy>();
                try {
                    list.addAll(ProxySelector.getDefault().select(url.toURI()));
                } catch (URISyntaxException ex3) {
                    logger.error(ex3.getMessage(), ex3);
                }
                HttpURLConnection httpURLConnection = null;
                for (final Proxy proxy : list) {
                    try {
                        httpURLConnection = (HttpURLConnection) url.openConnection(proxy);
                        break;
                    } catch (IOException ex4) {
                        logger.warn(ex4.getMessage());
                    }
                }
                if (httpURLConnection == null) {
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                }
                httpURLConnection.setConnectTimeout(10000);
                httpURLConnection.setReadTimeout(10000);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.connect();
                try (final OutputStream outputStream = httpURLConnection.getOutputStream()) {
                    final PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                    try {
                        printWriter.println(TextWrapper.wrap("This crash footprint has been created automatically and will be sent to " + url + " for the purposes of quality assurance for " + UserIdentity.getEmail() + ". This footprint does not contain any sensitive information nor any information from your repositories.", 75));
                        printWriter.println("");
                        printWriter.println("HEADER");
                        writeHeader(printWriter);
                        printWriter.println("time=" + BugFileWriter.timestampFormat.format(new Date()));
                        if (s2 != null) {
                            printWriter.println("crashfile=" + s2);
                            printWriter.println("crashfileSize=" + n2);
                        }
                        if (s3 != null) {
                            printWriter.println("problems=" + s3);
                        }
                        printWriter.println("uptime=" + BugFileWriter.uptimeFormat.format(ManagementFactory.getRuntimeMXBean().getUptime() / 3600000.0));
                        printWriter.println("thread=" + threadName);
                        printWriter.println("exceptionCount=" + n);
                        printWriter.println("");
                        if (s2 != null) {
                            printWriter.println("CRASHTRACE");
                        } else {
                            printWriter.println("STACKTRACE");
                        }
                    } finally {
                        printWriter.flush();
                    }
                    outputStream.write(s.getBytes(StandardCharsets.UTF_8));
                    outputStream.flush();
                    try (final InputStream inputStream = httpURLConnection.getInputStream()) {
                        inputStream.read();
                    } finally {
                        httpURLConnection.disconnect();
                    }
                }
            } catch (Throwable ex2) {
                this.logLine("FAILED TO SEND STACK TRACE.");
                logger.error(ex2.getMessage(), ex2);
            }
        });
    }

    public void writeHeader(final PrintWriter printWriter) {
        if (this.config == null) {
            return;
        }
        printWriter.println("debugging=" + BugFileWriter.debugging);
        printWriter.println("version=" + this.config.getVersionInfo().getVersion());
        printWriter.println("build=" + this.config.getVersionInfo().getBuildNumber());
        final String buildId = this.config.getVersionInfo().getDisplayName();
        printWriter.println("buildid=" + (buildId != null ? buildId : ""));
        printWriter.println("run=" + getRunId());
        printWriter.println("machine=" + BugFileWriter.environment.defaultFileName());
        printWriter.println("os=" + Settings.osName);
        printWriter.println("osv=" + Settings.osVersion);
        printWriter.println("osarch=" + System.getProperty("os.arch"));
        printWriter.println("java=" + JavaInfo.getDescription() + " (" + Settings.getProperty("java.vm.name") + ")");
        printWriter.println("maxmem=" + Runtime.getRuntime().maxMemory() / 1048576L);
        printWriter.println("swtVersion=" + UiThread.getSwtVersion());
        for (final IndexPair fileBlobResult : BugFileWriter.extraFieldsProvider.getAdditionalFields()) {
            printWriter.println(fileBlobResult.first + "=" + fileBlobResult.second);
        }
    }

    private synchronized void logLine(final String s) {
        this.writer.println(this.formatLogPrefix(s));
        this.writer.flush();
    }

    private synchronized void logException(final Throwable t) {
        this.writer.println(this.formatLogPrefix(t.getMessage()));
        t.printStackTrace(this.writer);
        this.writer.flush();
    }

    @Nullable
    private Path zipBugFile(@NotNull final Throwable t, final String s, final ActionContext actionContext) {
        if (t == null) {
            throwNullArgument(6);
        }
        final String currentTimestamp = currentTimestamp();
        if (!this.reportException((String) null, t)) {
            return null;
        }
        final Path resolveSiblingChecked = PathUtils.resolveSiblingChecked(this.file, "bug-" + BugFileWriter.timestampFormat.format(new Date()) + ".zip");
        try {
            synchronized (this) {
                ClassNotFoundException missingClass = null;
                this.writer.println("Exception time: " + currentTimestamp);
                this.writer.println("-- BEGIN STACKTRACE --");
                try {
                    missingClass = (ClassNotFoundException) formatStackTrace(t, this.writer, this.config).second;
                } catch (IOException ex3) {
                    this.writer.println("<failure>");
                }
                this.writer.println("-- END STACKTRACE --");
                if (missingClass != null) {
                    LoggerFactory.getLogger("q.bugfile").error(missingClass.getMessage(), missingClass);
                }
                this.writer.close();
                try (ZipOutputStream zipOutputStream = new ZipOutputStream(Files.newOutputStream(resolveSiblingChecked))) {
                    zipOutputStream.putNextEntry(new ZipEntry("bug.txt"));
                    try (final InputStream inputStream = Files.newInputStream(this.file)) {
                        FileUtil.copyStream(inputStream, zipOutputStream);
                    }
                } finally {
                    this.writer = new PrintWriter(Files.newBufferedWriter(this.file, StandardCharsets.UTF_8, StandardOpenOption.APPEND));
                }
            }
            return resolveSiblingChecked;
        } catch (IOException ex) {
            ex.printStackTrace();
            getLogger().error(ex.getMessage(), ex);
            Dialogs.showAsync("qBugFileFreezeFailure", "Internal Error", new StringBuilder().append("Could not copy file\n").append(this.file).append("\n to \n").append(resolveSiblingChecked).append(".").toString(), new StringBuilder().append("This file contains important information on an internal error.\n").append("Please report this problem to ").append(s).append(" and send the file\n").append(this.file).append("\nas attachment.").toString(), false, actionContext);
            return resolveSiblingChecked;
        }
    }

    @NotNull
    private String currentTimestamp() {
        final String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        if (format == null) {
            throwNullArgument(7);
        }
        return format;
    }

    private String formatLogPrefix(final String s) {
        final StringBuilder sb = new StringBuilder();
        FormatUtils.appendContext(LoggerFactory.getContext(), false, sb);
        sb.append(" ");
        sb.append(Thread.currentThread());
        sb.append(" ");
        sb.append(s);
        return sb.toString();
    }

    private static IndexPair formatStackTrace(final Throwable t, @NotNull final Writer writer, @Nullable final BugReportSettings bugReportSettings) throws IOException {
        if (writer == null) {
            throwNullArgument(8);
        }
        ClassNotFoundException ex = null;
        final StringBuilder sb = new StringBuilder();
        int n = 0;
        for (Throwable t2 = t; t2 != null && n < 10; t2 = t2.getCause(), ++n) {
            sb.setLength(0);
            writer.write((n > 0 ? "Caused by: " : "") + t2.getClass().getName());
            final String describe = BugFileWriter.exceptionFormatter.describe(t2);
            if (describe != null) {
                writer.append(": ").append(describe);
            }
            writer.write("\n");
            final ClassLoader classLoader = BugFileWriter.class.getClassLoader();
            List<StackTraceElement> list = new ArrayList<StackTraceElement>(Arrays.asList(t2.getStackTrace()));
            if (t2 instanceof StackOverflowError && list.size() > 512) {
                list = list.subList(list.size() - 512, list.size());
            }
            for (final StackTraceElement stackTraceElement : list) {
                String s2 = stackTraceElement.toString();
                // when filtering, frames of classes from other class loaders are hidden
                if (bugReportSettings != null && bugReportSettings.isFilteringStackTrace()) {
                    final String className = stackTraceElement.getClassName();
                    try {
                        final ClassLoader classLoader2 = Class.forName(className).getClassLoader();
                        if (classLoader2 != null && classLoader2 != classLoader) {
                            s2 = "<unknown>";
                        }
                    } catch (ClassNotFoundException ex2) {
                        if (ex == null) {
                            ex = ex2;
                        }
                        s2 = "<unknown>";
                    }
                }
                writer.write("\tat " + s2 + "\n");
                sb.append(s2);
                sb.append("\u0000");
            }
        }
        return new IndexPair(sb.toString(), ex);
    }

    private static Logger getLogger() {
        return LoggerFactory.getLogger("q.bugfile");
    }

    private static String getThreadName(@NotNull final Thread thread) {
        if (thread == null) {
            throwNullArgument(9);
        }
        return UiThread.isUiThread(thread) ? "swt" : thread.getClass().getName();
    }

    private static void throwNullArgument(final int p0) {
        String s = null;
        switch (p0) {
            default: {
                s = "Argument %s for @NotNull parameter must not be null";
                break;
            }
            case 4:
            case 7: {
                s = "@NotNull method must not return null";
                break;
            }
        }
        Object[] array = null;
        switch (p0) {
            default: {
                array = new Object[]{"0"};
                break;
            }
            case 1:
            case 5:
            case 8: {
                array = new Object[]{"1"};
                break;
            }
            case 2: {
                array = new Object[]{"2"};
                break;
            }
            case 3: {
                array = new Object[]{"3"};
                break;
            }
            case 4:
            case 7: {
                array = new Object[]{};
                break;
            }
        }
        final String format = String.format(s, array);
        RuntimeException o = null;
        switch (p0) {
            default: {
                o = new IllegalArgumentException(format);
                break;
            }
            case 4:
            case 7: {
                o = new IllegalStateException(format);
                break;
            }
        }
        throw o;
    }
}
