/*
 * Translates UI texts for a configured locale by turning each text into a mapping key, built from
 * window scope, element kind and text, and looking that key up in the active mapping. initialize
 * must run before any translation: it picks the locale, loads the active and master mappings, and
 * in development mode seeds and reloads an editable mapping and loads the unknown and mismatch
 * work files. Menu accelerators, trailing ellipses, tool bar tip suffixes and mnemonics are
 * stripped before lookup, and all but the mnemonics are put back afterwards. While collecting,
 * every lookup records texts missing from or differing in the master mapping into shared maps,
 * which MappingSaver writes out after a delay.
 */
package bravarix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import com.miratra.io.FileUtil;
import com.miratra.io.PathUtils;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Localizer {
    /**
     * Shell data key for the list of element kinds that occur only once per window; for those
     * kinds the key leaves out the text.
     */
    static final String UNIQUE_ITEMS_KEY = "smartgit.wndUniqueItems";
    public static final String i18nSetting = Settings.getPropertyName("i18n");
    private static final boolean dualLanguage = Settings.getBoolean("i18n.dualLanguage", false);
    private static final String dualLanguageSeparator = Settings.getString("i18n.dualLanguage.separator", "|");
    private static final int dualLanguageEnglishMax = Settings.getInt("i18n.dualLanguage.englishMax", 10, Integer.MAX_VALUE, Integer.MAX_VALUE);
    private static final boolean collectUnknownOnly = Settings.getBoolean("debug.i18n.collectUnknownOnly", false);
    private static final String developmentDir = Settings.getString("debug.i18n.development", (String) null);
    private static final String masterPath = Settings.getString("debug.i18n.master", (String) null);
    /**
     * Setting any one of these three debug options switches translateWithKey into its recording
     * path.
     */
    private static final boolean collecting = collectUnknownOnly || developmentDir != null || masterPath != null;
    /**
     * Maps each literal master key to the source of the pattern the master maps it to. initialize
     * fills it once, and MappingSaver merges it into the saved mapping file.
     */
    static final Map<String, String> translations = new HashMap<>();
    /**
     * Maps escaped key to escaped text for texts the master mapping cannot translate. Guarded by
     * synchronizing on the map itself, as MappingSaver does.
     */
    static final Map<String, String> unknownTexts = new HashMap<>();
    /**
     * Maps window key to the first text seen for each unique element kind, so a second element of
     * such a kind can be detected.
     */
    private static final Map<String, ContextEntries> contextsByKey = new HashMap<>();
    /**
     * Maps escaped key to the escaped master result wherever that result differs from the text
     * itself. Uses the same locking as unknownTexts.
     */
    static final Map<String, String> mismatchTexts = new HashMap<>();
    private static Locale defaultLocale;
    /**
     * While null, translation is off and translateInternal and translateWithKey return the given
     * text unchanged.
     */
    private static Locale activeLocale;
    @Nullable
    private static Path devMappingDir;
    @Nullable
    private static Path devMappingFile;
    /**
     * Size and modification time of the development mapping at its last reload. Both start at 0,
     * so the first check reloads any file whose size or timestamp is not 0.
     */
    private static long devFileSize;
    private static long devFileModified;
    @Nullable
    static Path mappingFile;
    @Nullable
    static Path unknownFile;
    @Nullable
    static Path mismatchFile;
    /**
     * Mapping whose translations are returned to callers.
     */
    private static MappingFile currentMapping = MappingFile.create();
    /**
     * Reference mapping that supplies default entries and decides which texts count as unknown or
     * mismatching.
     */
    private static MappingFile masterMapping = MappingFile.create();
    /**
     * Created on first use by scheduleSave and reused for all later saves.
     */
    private static DelayedAction2 saveTask;
    private static Class resourceOwner;

    /**
     * An absent value or "true" enables translation only when the JVM default locale is simplified
     * Chinese, and "false" disables it. Any other value is read as a language tag with underscores
     * accepted, so "de_DE" becomes de-DE. This depends on initialize having set defaultLocale
     * first.
     */
    @Nullable
    public static Locale parseLocale(@Nullable String value) {
        if (value != null && !"true".equals(value)) {
            return "false".equals(value) ? null : Locale.forLanguageTag(value.replace("_", "-"));
        } else {
            return isSimplifiedChinese(defaultLocale) ? defaultLocale : null;
        }
    }

    /**
     * Must be called before any translation. name gives the work file suffixes with dots turned
     * into underscores, so "app.main" yields mapping.app_main. Throws IOException when the
     * development files or the master mapping cannot be set up.
     */
    public static void initialize(@NotNull Class owner, @NotNull String name, @NotNull Logger logger) throws IOException {
        String localeTag = Settings.getProperty(i18nSetting, null);
        if (localeTag != null) {
            localeTag = localeTag.replace("_", "-");
        }

        // Both fields must be set at this point, because parseLocale reads defaultLocale and
        // openMappingStream reads resourceOwner.
        defaultLocale = Locale.getDefault();
        resourceOwner = owner;
        Locale locale = parseLocale(localeTag);
        if (locale == null) {
            logger.info("Internationalization turned off.");
        } else {
            // The bundled per-locale mapping must exist; if it is missing, activeLocale stays null
            // and translation remains off.
            InputStream masterStream = openMappingStream(locale);
            if (masterStream == null) {
                logger.error("Missing mapping file '" + locale + "'");
            } else {
                activeLocale = locale;
                logger.info("Internationalization set to '" + locale.toLanguageTag() + "'");
                Path developmentPath = developmentDir != null ? Paths.get(developmentDir) : null;
                Path masterPathInstance = masterPath != null ? Paths.get(masterPath) : null;
                String suffix = localeSuffix(activeLocale);
                String propertiesName = mappingFileName(activeLocale);

                try (InputStream masterMappingStream = masterStream) {
                    // Without a development directory, the bundled mappings are used as they are
                    // and no work files are created. mappingFile and the other work file paths
                    // stay null, so scheduleSave never writes, even if other debug settings turn
                    // collecting on.
                    if (developmentPath == null) {
                        currentMapping = MappingFile.read(masterMappingStream);

                        try (InputStream resourceStream = owner.getResourceAsStream("/i18n/mapping")) {
                            masterMapping = MappingFile.read((InputStream) Assertions.notNull(resourceStream));
                        }
                        return;
                    }

                    Files.createDirectories(developmentPath);

                    // the editable development mapping is seeded once from the bundled one
                    devMappingDir = PathUtils.resolvePath(developmentPath, propertiesName);
                    devMappingFile = developmentPath.resolve("mapping_dev." + suffix);
                    // An existing development file is kept as it is, so edits made there survive
                    // restarts.
                    if (!Files.exists(devMappingFile)) {
                        try (OutputStream devMappingOutputStream = Files.newOutputStream(devMappingFile)) {
                            FileUtil.copyStream(masterMappingStream, devMappingOutputStream);
                        }
                    }

                    // The development file is written through MappingFile into devMappingDir.
                    // currentMapping is read from there, both here and in reloadDevMapping.
                    MappingFile devMapping = MappingFile.read(devMappingFile);
                    MappingFile.write(devMappingDir, devMapping);
                }

                currentMapping = MappingFile.read(devMappingDir);
                String mappingName = name.replace(".", "_");
                mappingFile = developmentPath.resolve("mapping." + mappingName);
                unknownFile = developmentPath.resolve("unknown." + mappingName);
                mismatchFile = developmentPath.resolve("mismatch." + mappingName);
                PathUtils.createFileIfAbsent(mappingFile);
                PathUtils.createFileIfAbsent(unknownFile);
                PathUtils.createFileIfAbsent(mismatchFile);

                // The master mapping comes from the debug master path when that is set, and
                // otherwise from the bundled resource.
                try (InputStream masterMappingStream = masterPathInstance != null ? Files.newInputStream(masterPathInstance) : owner.getResourceAsStream("/i18n/mapping")) {
                    if (masterMappingStream == null) {
                        throw new IOException("Missing master mapping file.");
                    }

                    masterMapping = MappingFile.read(masterMappingStream);
                    if (!DebugFlags.isDevelopment()) {
                        MappingFile.validate(masterMapping);
                    }

                    // Keys are visited in MappingFile's sorted order.
                    for(String literalKey : (List<String>) MappingFile.sortKeys(masterMapping.getKeys())) {
                        KeyPattern key = masterMapping.getPattern(literalKey);
                        TemplatePattern entry = masterMapping.getMapping(key);
                        translations.put(literalKey, entry.getSource());
                    }

                    boolean changed = false;
                    MappingFile.loadInto(unknownFile, unknownTexts);

                    // texts that meanwhile got into the master mapping are no longer unknown
                    for(String keyStr : new HashSet<>(unknownTexts.keySet())) {
                        if (masterMapping.translateWith(keyStr, null, null) != null) {
                            unknownTexts.remove(keyStr);
                            changed = true;
                        }
                    }

                    MappingFile.loadInto(mismatchFile, mismatchTexts);

                    // Mismatches whose key the master no longer translates are dropped. Pruning in
                    // either loop marks the work files for saving.
                    for(String keyStr : new HashSet<>(mismatchTexts.keySet())) {
                        if (masterMapping.translateWith(keyStr, null, null) == null) {
                            mismatchTexts.remove(keyStr);
                            changed = true;
                        }
                    }

                    if (changed) {
                        scheduleSave();
                    }
                }
            }
        }
    }

    /**
     * Single-part form: a null text gives null; otherwise the text itself is the key part.
     */
    @Nullable
    public static String translate(@Nullable String part1, @NotNull ElementKind kind, @Nullable Composite shell) {
        return part1 == null ? null : translateInternal(null, part1, false, kind, shell);
    }

    @Nullable
    public static String translate(@Nullable String part1, @Nullable String part2, @NotNull ElementKind kind, @Nullable Composite shell) {
        return translate(part1, part2, false, kind, shell);
    }

    /**
     * When part1 is given, it names the element in the key in place of its text, and with fixed
     * set the text is also quoted after it. A null part2 gives null.
     */
    @Nullable
    public static String translate(@Nullable String part1, @Nullable String part2, boolean fixed, @NotNull ElementKind kind, @Nullable Composite shell) {
        return part2 == null ? null : translateInternal(part1, part2, fixed, kind, shell);
    }

    @NotNull
    public static String translateRequired(@NotNull String translationKey, @NotNull ElementKind kind, @Nullable Composite shell) {
        return translateInternal(null, translationKey, false, kind, shell);
    }

    /**
     * A blank text or an inactive locale returns part2 untouched. Otherwise the nearest enclosing
     * Shell, not the composite passed in, supplies three things: the window key, the list of
     * unique element kinds, and whether the kind is validated. Validation is off only when that
     * shell carries the ignore data.
     */
    @NotNull
    public static String translateInternal(@Nullable String part1, @NotNull String part2, boolean fixed, @NotNull ElementKind kind, @Nullable Composite shell) {
        if (activeLocale != null && !StringUtil.isBlank(part2)) {
            Shell wnd = shell != null ? findShell(shell) : null;
            Object wndKey = wnd != null ? wnd.getData("smartgit.wndKey") : null;
            return translateWithKey(
                    part1,
                    part2,
                    fixed,
                    kind,
                    wndKey instanceof String ? (String)wndKey : null,
                    wnd != null ? (List)wnd.getData(UNIQUE_ITEMS_KEY) : null,
                    wnd == null || wnd.getData("smartgit.wndIgnore") == null
            );
        }
        return part2;
    }

    /**
     * Strips decorations and mnemonics, builds the key, and translates with currentMapping, using
     * the master's literal entry for that key as the default. composeText then puts the
     * decorations back. Only the collecting path writes work file entries.
     */
    @NotNull
    public static String translateWithKey(@Nullable String part1, @NotNull String part2, boolean fixed, @NotNull ElementKind kind, @Nullable String wndKey, @Nullable List wndUniqueItems, boolean validateKind) {
        if (activeLocale != null && !StringUtil.isBlank(part2)) {
            StringBuilder decorations = new StringBuilder();
            String cleanText = removeMnemonics(kind, splitDecorations(kind, part2, decorations));
            // Primary key: it uses the text-less unique-kind form when that applies. The secondary
            // key built below contains the text whenever no part1 is given.
            MappingKeyPair primaryKey = createMappingKey(part1, cleanText, kind, wndKey, wndUniqueItems, true, fixed);
            if (!collecting) {
                String primaryKey1 = primaryKey.key;
                TemplatePattern existingDefaultEntry = masterMapping.getLiteral(primaryKey1);
                String localizedWithDecoration = currentMapping.translateWith(primaryKey1, existingDefaultEntry, cleanText);
                return composeText(localizedWithDecoration, cleanText, decorations);
            } else {
                // development mode: track unknown and mismatching texts in the work files
                reloadDevMapping();
                MappingKeyPair resolvedPrimaryKey = primaryKey;
                boolean changed = false;
                TemplatePattern defaultEntry = masterMapping.getLiteral(resolvedPrimaryKey.key);
                String alpha = masterMapping.translateWith(resolvedPrimaryKey.key, defaultEntry, cleanText);
                // When the master cannot translate the primary key, the key with the text in it is
                // tried. If that key translates, it becomes the key for the current-mapping
                // lookup, but the work file entries are still recorded under the primary key.
                if (alpha == null) {
                    MappingKeyPair secondaryKey = createMappingKey(part1, cleanText, kind, wndKey, wndUniqueItems, false, fixed);
                    TemplatePattern secondEntry = masterMapping.getLiteral(secondaryKey.key);
                    if (masterMapping.translateWith(secondaryKey.key, secondEntry, cleanText) != null) {
                        defaultEntry = secondEntry;
                        resolvedPrimaryKey = secondaryKey;
                    }
                }

                String mismatch;
                // A master result that differs from the clean text is stored as a mismatch. The
                // entry is removed once the two agree or the master has no result.
                synchronized(mismatchTexts) {
                    if (alpha != null && !alpha.equals(cleanText)) {
                        mismatch = mismatchTexts.put(primaryKey.escapedKey, MappingEscaper.escape(alpha, false));
                        if (!Objects.equals(alpha, mismatch)) {
                            changed = true;
                        }
                    } else if (mismatchTexts.remove(primaryKey.escapedKey) != null) {
                        changed = true;
                    }
                }

                String unknown;
                synchronized(unknownTexts) {
                    // A text counts as unknown only if validation is on and neither key translates
                    // with the master; otherwise any old unknown entry is removed. Only a newly
                    // added entry marks a change.
                    if (validateKind && alpha == null
                            && masterMapping.translateWith(resolvedPrimaryKey.key, defaultEntry, cleanText) == null) {
                        unknown = unknownTexts.put(primaryKey.escapedKey, MappingEscaper.escape(cleanText, false));
                        if (unknown == null) {
                            changed = true;
                        }
                    } else if (unknownTexts.remove(primaryKey.escapedKey) != null) {
                        changed = true;
                    }
                }

                // The variable is reused here to hold the current mapping's result for the
                // resolved key.
                mismatch = currentMapping.translateWith(resolvedPrimaryKey.key, defaultEntry, cleanText);
                if (changed) {
                    scheduleSave();
                }

                // With collectUnknownOnly, texts are only recorded and never translated.
                if (collectUnknownOnly) {
                    return part2;
                } else {
                    // A missing translation for a validated text is shown with a leading asterisk,
                    // so "Save" becomes "*Save".
                    if (mismatch == null && validateKind) {
                        mismatch = "*" + cleanText;
                    }

                    return composeText(mismatch, cleanText, decorations);
                }
            }
        } else {
            return part2;
        }
    }

    /**
     * Looks for /i18n/mapping.<language>_<country> next to resourceOwner, for example
     * /i18n/mapping.zh_CN for simplified Chinese. Returns null if the resource is absent.
     */
    @Nullable
    private static InputStream openMappingStream(@NotNull Locale locale) {
        return resourceOwner.getResourceAsStream("/i18n/" + mappingFileName(locale));
    }

    @NotNull
    private static String mappingFileName(@NotNull Locale locale) {
        String fileName = "mapping." + localeSuffix(locale);
        return fileName;
    }

    /**
     * A locale without a country still gets the underscore, so de gives "de_".
     */
    @NotNull
    private static String localeSuffix(@NotNull Locale locale) {
        String suffix = locale.getLanguage() + "_" + locale.getCountry();
        return suffix;
    }

    /**
     * A null translation falls back to the base text. With dual language on and base "Open"
     * translated as "Öffnen", the result is the base cut by safeSubstring to
     * dualLanguageEnglishMax, then the separator, then "Öffnen", then the decorations, giving
     * "Open|Öffnen".
     */
    @NotNull
    private static String composeText(@Nullable String translated, @NotNull String base, @NotNull StringBuilder decorations) {
        if (translated == null) {
            translated = base;
        }

        String dec = decorations.toString();
        String result;
        if (dualLanguage && !base.equals(translated)) {
            result = StringUtil.safeSubstring(base, 0, dualLanguageEnglishMax) + dualLanguageSeparator + translated + dec;
            return result;
        } else {
            result = translated + dec;
            return result;
        }
    }

    /**
     * Moves trailing decorations into the buffer and returns the rest. For a menu item "Open",
     * ELLIPSIS, tab, "Ctrl+O", the result is "Open" and the buffer holds ELLIPSIS, tab, "Ctrl+O".
     */
    private static String splitDecorations(@NotNull ElementKind kind, @NotNull String fullText, @NotNull StringBuilder decorations) {
        String withoutDecorations = fullText;
        if (kind == ElementKind.menu || kind == ElementKind.menuItem) {
            int tab = withoutDecorations.indexOf("\t");
            // A tab at index 0 is kept in the text, so the split happens only after some text.
            if (tab > 0) {
                decorations.append(withoutDecorations.substring(tab));
                withoutDecorations = withoutDecorations.substring(0, tab);
            }

            if (withoutDecorations.endsWith(Messages.ELLIPSIS)) {
                int l = withoutDecorations.length() - Messages.ELLIPSIS.length();
                // Inserted in front of the accelerator so the decorations keep their original
                // order.
                decorations.insert(0, withoutDecorations.substring(l));
                withoutDecorations = withoutDecorations.substring(0, l);
            }
        }

        if (kind == ElementKind.button && withoutDecorations.endsWith(Messages.ELLIPSIS)) {
            int l = withoutDecorations.length() - Messages.ELLIPSIS.length();
            decorations.append(withoutDecorations.substring(l));
            withoutDecorations = withoutDecorations.substring(0, l);
        }

        if (kind == ElementKind.toolBarTip) {
            // Everything from the first run of three spaces onward is treated as a decoration, and
            // only when some text comes before it.
            int sep = withoutDecorations.indexOf("   ");
            if (sep > 0) {
                decorations.append(withoutDecorations.substring(sep));
                withoutDecorations = withoutDecorations.substring(0, sep);
            }
        }

        return withoutDecorations;
    }

    /**
     * Removes every ampersand from menu texts, including doubled ones. "&File" becomes "File", and
     * "A&&B" first becomes "A&B" and then "AB".
     */
    private static String removeMnemonics(ElementKind kind, String fullText) {
        String withoutDecorations = fullText;
        if (kind == ElementKind.menu || kind == ElementKind.menuItem) {
            int n = withoutDecorations.indexOf("&");

            for(boolean hasAmpersand = n >= 0; hasAmpersand; hasAmpersand = n >= 0) {
                withoutDecorations = withoutDecorations.substring(0, n) + withoutDecorations.substring(n + 1);
                n = withoutDecorations.indexOf("&");
            }
        }

        return withoutDecorations;
    }

    /**
     * Builds the raw key and the escaped key side by side. Window key "prefs", kind button and
     * text "OK" give prefs.btn"OK". If part1 is given, the capitalized part1 replaces the quoted
     * text, and fixed adds the quoted text back after it. includeKey false skips the unique-kind
     * form.
     */
    @NotNull
    private static MappingKeyPair createMappingKey(@Nullable String part1, @NotNull String part2, @NotNull ElementKind kind, @Nullable String wndKey, @Nullable List wndUniqueItems, boolean includeKey, boolean fixed) {
        StringBuilder mapKey = new StringBuilder();
        StringBuilder mapValue = new StringBuilder();
        String scopeKey = null;
        String escapedScopeKey = null;
        if (wndKey != null) {
            String quotedPart;
            if (wndKey.endsWith("\"")) {
                // only the quoted tail of the window key needs escaping
                int q = wndKey.indexOf("\"");
                // For window key dlg"Name" the quoted part is Name, and the raw and escaped scope
                // keys differ only inside the quotes.
                quotedPart = wndKey.substring(q + 1, wndKey.length() - 1);
                scopeKey = wndKey.substring(0, q) + "\"" + quotedPart + "\"";
                escapedScopeKey = wndKey.substring(0, q) + "\"" + MappingEscaper.escape(quotedPart, true) + "\"";
            } else {
                // A plain window key goes unescaped into both keys, so it must already be its own
                // literal pattern source.
                Assertions.assertTrue(KeyPattern.literal(wndKey).getSource().equals(wndKey));
                scopeKey = wndKey;
                escapedScopeKey = wndKey;
            }
        }

        if (scopeKey != null) {
            appendPair(scopeKey, escapedScopeKey, mapKey, mapValue);
            appendPair(".", ".", mapKey, mapValue);
        }

        appendPair(kind.shortCode, kind.shortCode, mapKey, mapValue);
        String uniqueText;
        if (part1 != null) {
            appendPair(StringUtil.capitalize(part1), StringUtil.capitalize(part1), mapKey, mapValue);
            if (fixed) {
                appendQuoted(part2, mapKey, mapValue);
            }
        } else if (includeKey && scopeKey != null && wndUniqueItems != null && wndUniqueItems.contains(kind)) {
            // elements of this kind are unique per window, so the text is not part of the key
            ContextEntries context = (ContextEntries)contextsByKey.computeIfAbsent(wndKey, (k) -> {
                return new ContextEntries();
            });
            uniqueText = (String)context.entries.computeIfAbsent(kind, (k) -> {
                return part2;
            });
            // A conflicting text is accepted when the master translates it under the text-less
            // key. Otherwise it throws, except in development mode without strict checks and
            // without a mapping file. In that case it logs the conflict and falls through to the
            // same text-less key.
            if (!part2.equals(uniqueText)) {
                String moduleName = mapKey.toString();
                TemplatePattern defaultEntry = masterMapping.getLiteral(moduleName);
                if (masterMapping.translateWith(moduleName, defaultEntry, part2) != null) {
                    return new MappingKeyPair(mapKey.toString(), mapValue.toString());
                }

                if (!DebugFlags.isDevelopment() || DebugFlags.strictChecks || mappingFile != null) {
                    throw new ActionException(mapKey.toString() + "\n\n" + part2 + "\n\n" + uniqueText);
                }

                logger().error("Parent with two elements for which there should be only a single, unique one: " + mapKey.toString());
            }
        } else {
            appendQuoted(part2, mapKey, mapValue);
        }

        return new MappingKeyPair(mapKey.toString(), mapValue.toString());
    }

    /**
     * The raw text goes into the key and its escaped form into the value, both wrapped in quotes.
     */
    private static void appendQuoted(@NotNull String key, StringBuilder mapKey, StringBuilder mapValue) {
        appendPair("\"", "\"", mapKey, mapValue);
        appendPair(key, MappingEscaper.escape(key, true), mapKey, mapValue);
        appendPair("\"", "\"", mapKey, mapValue);
    }

    private static void appendPair(String key, String value, StringBuilder mapKey, StringBuilder mapValue) {
        mapKey.append(key);
        mapValue.append(value);
    }

    @Nullable
    private static Shell findShell(Composite shell) {
        while(shell != null) {
            if (shell instanceof Shell) {
                return (Shell)shell;
            }

            shell = shell.getParent();
        }

        return null;
    }

    /**
     * Does nothing unless initialize set all three work files. Otherwise it schedules the shared
     * saver, whose first delay is 1000 ms.
     */
    private static void scheduleSave() {
        if (unknownFile != null && mappingFile != null && mismatchFile != null) {
            if (saveTask == null) {
                saveTask = new MappingSaver(1000L, false);
            }

            saveTask.schedule();
        }
    }

    private static void reloadDevMapping() {
        if (devMappingDir != null && devMappingFile != null) {
            // reload only when the development mapping file was changed on disk
            if (PathUtils.sizeOf(devMappingFile) != devFileSize || PathUtils.lastModifiedMillis(devMappingFile) != devFileModified) {
                // The file stats are stored before reading, so a file that fails to load is not
                // retried until it changes again.
                try {
                    devFileModified = PathUtils.lastModifiedMillis(devMappingFile);
                    devFileSize = PathUtils.sizeOf(devMappingFile);
                    MappingFile devMapping = MappingFile.read(devMappingFile);
                    MappingFile.write(devMappingDir, devMapping);
                    currentMapping = MappingFile.read(devMappingDir);
                } catch (IOException e) {
                    // After a failed reload, currentMapping is replaced by a fresh mapping and the
                    // error is logged.
                    currentMapping = MappingFile.create();
                    logger().error(e.getMessage(), e);
                }

            }
        }
    }

    static Logger logger() {
        return LoggerFactory.getLogger("i18n");
    }

    private static boolean isSimplifiedChinese(@Nullable Locale locale) {
        return locale == null ? false : Locale.SIMPLIFIED_CHINESE.equals(locale);
    }
}
