/*
 * Keeps a set of on/off viewing and blame options plus an optional text encoding, and can mirror
 * them into a Preferences node. The constructor that takes a node reads every key once, and the
 * value already in the field serves as the default. Each setter changes the field and, when a node
 * is present, writes the same key straight back. An instance made without a node keeps its values
 * only in memory. getCharset turns the stored encoding name into a Charset and falls back to the
 * platform default.
 */
package bravarix;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

import org.jetbrains.annotations.Nullable;

/**
 * User-configurable options.
 */
public final class AppOptions {
    /**
     * Used only by getCharset, to log an encoding name that cannot be resolved.
     */
    private static final Logger LOG = LoggerFactory.getLogger("bravarix.preferences");

    /**
     * Null for an instance built with the no-argument constructor, so every setter checks it
     * before writing.
     */
    private final Preferences settings;

    private boolean followRenames = true;
    private boolean onRefsInGraph = false;
    private boolean extendLineToBlock = true;
    private boolean optimizeCreationOrigins = true;
    private boolean ignoreWhitespaceOnlyChanges = true;
    private boolean showLineNumbers = true;
    /**
     * This field, highlightOriginChanges and lineHistoryVisible have no initializer, so they start
     * false and a missing key keeps them false.
     */
    private boolean highlightBlameChanges;
    private boolean highlightOriginChanges;
    private boolean preferSimpleBlamePerspective = true;
    private boolean lineHistoryVisible;

    /**
     * Null means no explicit choice; getCharset then returns the platform default charset.
     */
    @Nullable
    private String encoding;

    public AppOptions() {
        settings = null;
    }

    /**
     * Field initializers run before this body, so each getBoolean gets the initial value as its
     * fallback; for example, with no "followRenames" key, followRenames stays true.
     */
    public AppOptions(Preferences settings) {
        this.settings = settings;

        followRenames = settings.getBoolean("followRenames", followRenames);
        onRefsInGraph = settings.getBoolean("onRefsInGraph", onRefsInGraph);
        extendLineToBlock = settings.getBoolean("extendLineToBlock", extendLineToBlock);
        optimizeCreationOrigins = settings.getBoolean("optimizeCreationOrigins", optimizeCreationOrigins);
        ignoreWhitespaceOnlyChanges = settings.getBoolean("ignoreWhitespaceOnlyChanges", ignoreWhitespaceOnlyChanges);
        showLineNumbers = settings.getBoolean("showLineNumbers", showLineNumbers);
        highlightBlameChanges = settings.getBoolean("highlightBlameChanges", highlightBlameChanges);
        highlightOriginChanges = settings.getBoolean("highlightOriginChanges", highlightOriginChanges);
        preferSimpleBlamePerspective = settings.getBoolean("preferSimpleBlamePerspective", preferSimpleBlamePerspective);
        lineHistoryVisible = settings.getBoolean("lineHistoryVisible", lineHistoryVisible);
        // The fallback is the field's starting null, so a missing "encoding" key leaves the
        // encoding unset.
        encoding = settings.get("encoding", encoding);
    }

    public boolean getFollowRenames() {
        return followRenames;
    }

    public void setFollowRenames(boolean followRenames) {
        this.followRenames = followRenames;
        if (settings != null) {
            settings.putBoolean("followRenames", followRenames);
        }
    }

    public boolean getOnRefsInGraph() {
        return onRefsInGraph;
    }

    public void setOnRefsInGraph(boolean onRefsInGraph) {
        this.onRefsInGraph = onRefsInGraph;
        if (settings != null) {
            settings.putBoolean("onRefsInGraph", onRefsInGraph);
        }
    }

    public boolean getExtendLineToBlock() {
        return extendLineToBlock;
    }

    /**
     * The parameter name differs from the field, but the value is stored under the
     * "extendLineToBlock" key, the same key the constructor reads.
     */
    public void setExtendLineToBlock(boolean consumeUnchangedLines) {
        this.extendLineToBlock = consumeUnchangedLines;
        if (settings != null) {
            settings.putBoolean("extendLineToBlock", consumeUnchangedLines);
        }
    }

    public boolean getOptimizeCreationOrigins() {
        return optimizeCreationOrigins;
    }

    public void setOptimizeCreationOrigins(boolean optimizeCreationOrigins) {
        this.optimizeCreationOrigins = optimizeCreationOrigins;
        if (settings != null) {
            settings.putBoolean("optimizeCreationOrigins", optimizeCreationOrigins);
        }
    }

    public boolean getIgnoreWhitespaceOnlyChanges() {
        return ignoreWhitespaceOnlyChanges;
    }

    public void setIgnoreWhitespaceOnlyChanges(boolean ignoreWhitespaceOnlyChanges) {
        this.ignoreWhitespaceOnlyChanges = ignoreWhitespaceOnlyChanges;
        if (settings != null) {
            settings.putBoolean("ignoreWhitespaceOnlyChanges", ignoreWhitespaceOnlyChanges);
        }
    }

    public boolean getShowLineNumbers() {
        return showLineNumbers;
    }

    public void setShowLineNumbers(boolean showLineNumbers) {
        this.showLineNumbers = showLineNumbers;
        if (settings != null) {
            settings.putBoolean("showLineNumbers", showLineNumbers);
        }
    }

    public boolean getHighlightBlameChanges() {
        return highlightBlameChanges;
    }

    public void setHighlightBlameChanges(boolean highlightBlameChanges) {
        this.highlightBlameChanges = highlightBlameChanges;
        if (settings != null) {
            settings.putBoolean("highlightBlameChanges", highlightBlameChanges);
        }
    }

    public boolean getHighlightOriginChanges() {
        return highlightOriginChanges;
    }

    public void setHighlightOriginChanges(boolean highlightOriginChanges) {
        this.highlightOriginChanges = highlightOriginChanges;
        if (settings != null) {
            settings.putBoolean("highlightOriginChanges", highlightOriginChanges);
        }
    }

    public boolean getPreferSimpleBlamePerspective() {
        return preferSimpleBlamePerspective;
    }

    public void setPreferSimpleBlamePerspective(boolean preferSimpleBlamePerspective) {
        this.preferSimpleBlamePerspective = preferSimpleBlamePerspective;
        if (settings != null) {
            settings.putBoolean("preferSimpleBlamePerspective", preferSimpleBlamePerspective);
        }
    }

    public boolean getLineHistoryVisible() {
        return lineHistoryVisible;
    }

    public void setLineHistoryVisible(boolean lineHistoryVisible) {
        this.lineHistoryVisible = lineHistoryVisible;
        if (settings != null) {
            settings.putBoolean("lineHistoryVisible", lineHistoryVisible);
        }
    }

    @Nullable
    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(@Nullable String encoding) {
        this.encoding = encoding;
        if (settings != null) {
            // Unlike the boolean setters, this one goes through SettingsHelper.writeString,
            // because the value written here may be null.
            SettingsHelper.writeString("encoding", encoding, settings);
        }
    }

    /**
     * A null name gives the default charset, and a known name such as "UTF-8" gives that charset.
     * A name that is unsupported or malformed is logged, and the default charset is returned.
     */
    public Charset getCharset() {
        try {
            return encoding != null
                    ? Charset.forName(encoding)
                    : Charset.defaultCharset();
        } catch (UnsupportedCharsetException | IllegalCharsetNameException e) {
            // Only the field is cleared, not the stored preference. Later calls on this instance
            // then go straight to the default, and getEncoding returns null, but a new instance
            // built from the same node reads the old name again.
            encoding = null;
            LOG.error(e.getMessage(), e);
            return Charset.defaultCharset();
        }
    }
}
