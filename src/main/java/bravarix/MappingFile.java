/*
 * Loads, holds, validates and writes a text file of key patterns mapped to templates, and
 * translates keys with it. read joins continued lines, splits each line at '=' into a KeyPattern
 * and a TemplatePattern, and indexes the pair with addMapping. Lines starting with ':' form a
 * second mapping set that rewrites the templates of the ordinary keys they match. addMapping keeps
 * literal keys in a direct lookup and files other patterns in buckets by their dotted prefix,
 * which translatePattern then searches. write and writeProperties emit the same line format that
 * read accepts.
 */
package bravarix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.miratra.io.PathUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MappingFile {
    public static MappingFile create() {
        return new MappingFile();
    }

    public static MappingFile read(Path path) throws IOException {
        try (InputStream stream = Files.newInputStream(path)) {
            return read(stream);
        }
    }

    @NotNull
    public static MappingFile read(InputStream stream) throws IOException {
        // A line ending in a backslash continues on the next non-empty line, which must begin with
        // a space that is dropped; e.g. "a.b=\" followed by " x" reads as "a.b=x". The ':' entries
        // are kept apart and applied only after the whole file is read, so they rewrite keys
        // defined before or after them.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            // Holds only the ':' entries; it serves as a translator over the other keys and is
            // never returned.
            MappingFile prefixWildcardTemplates = new MappingFile();
            MappingFile result = new MappingFile();
            StringBuilder splitBuilder = null;
            String line = reader.readLine();
            while (line != null) {
                line = StringUtil.trim(line, " \t", false, true);
                if (line.length() != 0) {
                    if (splitBuilder != null) {
                        // A continuation line must start with a space, which is removed; without
                        // it the file is rejected.
                        if (!line.startsWith(" ")) {
                            throw new IOException("Invalid split line '" + line + "'");
                        }
                        line = line.substring(1);
                    }
                    if (line.endsWith("\\")) {
                        if (splitBuilder == null) {
                            splitBuilder = new StringBuilder();
                        }
                        // Drops the trailing backslash and keeps the rest for joining.
                        splitBuilder.append(line, 0, line.length() - 1);
                    } else {
                        if (splitBuilder != null) {
                            line = splitBuilder.toString() + line;
                        }
                        boolean preTranslate = false;
                        if (line.startsWith(":")) {
                            line = line.substring(1);
                            preTranslate = true;
                        }
                        IndexPair<KeyPattern, TemplatePattern> lineIo = parseLine(line);

                        if (preTranslate) {
                            prefixWildcardTemplates.addMapping(lineIo.first, lineIo.second);
                            // Also kept in file order so that write can put them back as ':'
                            // lines.
                            result.prefixedEntries.add(lineIo);
                        } else {
                            result.addMapping(lineIo.first, lineIo.second);
                        }
                        // Resets so the next line starts a new entry.
                        splitBuilder = null;
                    }
                }
                line = reader.readLine();
            }

            // Keys that a ':' entry translates get the translated template as their mapping.
            for (String pattern : result.patterns.keySet()) {
                // The key's source text is passed through the ':' mappings; a hit is compiled as
                // the key's new template.
                String prefixedMapping = prefixWildcardTemplates.translate(pattern);
                if (prefixedMapping != null) {
                    // Uses the stored KeyPattern instance because mappings is keyed by instance
                    // (KeyPattern defines no equals), so this replaces the old template instead of
                    // adding a second entry.
                    result.addMapping(result.patterns.get(pattern), TemplatePattern.compile(prefixedMapping));
                }
            }
            return result;
        }
    }

    /**
     * Writes every key source with its template source. The ':' entries come from prefixedEntries,
     * while ordinary keys carry their current template, including one rewritten during read.
     */
    public static void write(@NotNull Path path, @NotNull MappingFile mappings) throws IOException {
        Map<String, String> mapping = new HashMap<String, String>();
        for (String key : mappings.patterns.keySet()) {
            KeyPattern pattern = mappings.patterns.get(key);
            mapping.put(key, mappings.mappings.get(pattern).getSource());
        }
        writeProperties(path, mapping, mappings.prefixedEntries);
    }

    public static void writeProperties(@NotNull Path path, @NotNull Map<String, String> map, @Nullable List<IndexPair<KeyPattern, TemplatePattern>> prefixedEntries) throws IOException {
        try (PrintWriter w = new PrintWriter(PathUtils.openWriter(path))) {
            // The ':' lines go first, followed by a blank line, which read skips.
            if (prefixedEntries != null && prefixedEntries.size() > 0) {
                for (IndexPair<KeyPattern, TemplatePattern> entry : prefixedEntries) {
                    w.println(":" + entry.first.getSource() + "=" + entry.second.getSource());
                }
                w.println();
            }

            for (String key : sortKeys(map.keySet())) {
                String value = map.get(key);

                // Keys with five or more spaces get their value on a continuation line
                if (key.split(" ", 6).length >= 6) {
                    // read turns these two lines back into "key=value" by dropping the trailing
                    // backslash and the space that starts the second line.
                    w.println(key + "=\\");
                    w.println(" " + value);
                } else {
                    w.println(key + "=" + value);
                }
            }
        }
    }

    /**
     * Adds each key source to map with its template source, overwriting entries already there. A
     * missing file leaves map unchanged, and a file that fails to parse or validate throws
     * IOException.
     */
    public static void loadInto(Path path, Map<String, String> map) throws IOException {
        if (!Files.exists(path)) {
            return;
        }

        MappingFile file = read(path);

        validate(file);

        for (String key : file.getKeys()) {
            map.put(key, file.getMapping(file.getPattern(key)).getSource());
        }
    }

    /**
     * Each key needs either a group count equal to the number of its template's group names, or
     * variable numbers equal to those group names. Example: "a.$1.$2" needs a template whose names
     * equal {1, 2}, and "x%2" needs a template with exactly two.
     */
    public static void validate(MappingFile file) throws IOException {
        for (KeyPattern key : file.mappings.keySet()) {
            Integer groupCount = key.getGroupCount();
            TemplatePattern template = file.getMapping(key);

            boolean countMatches = groupCount != null && groupCount == template.getGroupNames().size();
            boolean groupsMatch = key.getGroupIds().equals(template.getGroupNames());

            if (!countMatches && !groupsMatch) {
                throw new IOException("Pattern '" + key + "' groups does not match mapping '" + template + "' groups");
            }
        }
    }

    /**
     * Orders keys first by whether they start with '*' (through CompareUtil), then by sortKey,
     * which places a key with alternatives beside its lowest alternative.
     */
    public static List<String> sortKeys(Set<String> strings) {
        return CollectionUtil.sorted(strings, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                int int1 = CompareUtil.compare(s1.startsWith("*"), s2.startsWith("*"));
                if (int1 != 0) {
                    return int1;
                }
                return sortKey(s1).compareTo(sortKey(s2));
            }
        });
    }


    /**
     * The ':' entries in file order; read does not add them to the maps below.
     */
    private final List<IndexPair<KeyPattern, TemplatePattern>> prefixedEntries = new ArrayList<IndexPair<KeyPattern, TemplatePattern>>();

    /**
     * Every literal expansion of a literal key, mapped to its template; a later key with the same
     * expansion overwrites it.
     */
    private final Map<String, TemplatePattern> literalMappings = new HashMap<String, TemplatePattern>();
    /**
     * Key source text mapped to its KeyPattern; getKeys and write iterate over this map.
     */
    private final Map<String, KeyPattern> patterns = new HashMap<String, KeyPattern>();
    /**
     * Non-literal patterns grouped under each literal form of their dotted prefix, in the order
     * they were added; "" holds patterns with no prefix.
     */
    private final Map<String, List<KeyPattern>> patternsByPrefix = new HashMap<String, List<KeyPattern>>();
    /**
     * Each KeyPattern instance mapped to its template, keyed by instance identity.
     */
    private final Map<KeyPattern, TemplatePattern> mappings = new HashMap<KeyPattern, TemplatePattern>();

    private MappingFile() {

    }

    /**
     * Re-adding the same KeyPattern instance replaces its template without filing it in the
     * buckets a second time.
     */
    public void addMapping(KeyPattern key, TemplatePattern pattern) {
        patterns.put(key.getSource(), key);
        TemplatePattern oldPattern = mappings.put(key, pattern);
        Set<String> literals = key.getLiterals();
        if (literals != null) {
            for (String literal : literals) {
                literalMappings.put(literal, pattern);
            }
        } else {
            // Index a new non-literal pattern under each literal form of its prefix
            if (oldPattern == null) {
                try {
                    // Example: "a.(b|c).x.*" has prefix "a.(b|c).x", whose literals "a.b.x" and
                    // "a.c.x" each get a bucket holding this pattern.
                    String prefix = prefixOf(key.getSource());
                    Set<String> lookups = KeyPattern.parse(prefix).getLiterals();
                    if (lookups == null) {
                        lookups = Collections.singleton(prefix);
                    }
                    for (String lookup : lookups) {
                        List<KeyPattern> xmappings = Assertions.notNull(bucket(lookup, true));
                        xmappings.add(key);
                    }
                } catch (IOException ex) {
                    throw new ActionException(ex);
                }
            }
        }
    }

    @Nullable
    public String translate(@NotNull String key) {
        return translateWith(key, null, null);
    }

    @Nullable
    public String translateWith(@NotNull String key, @Nullable TemplatePattern keyTemplate, @Nullable String keyValue) {
        String result = translateLiteral(key, keyTemplate, keyValue);
        if (result != null) {
            return result;
        }

        return translatePattern(key);
    }

    @Nullable
    public TemplatePattern getLiteral(String key) {
        return literalMappings.get(key);
    }

    public Set<String> getKeys() {
        return Collections.unmodifiableSet(patterns.keySet());
    }

    public KeyPattern getPattern(@NotNull String key) {
        return patterns.get(key);
    }

    public TemplatePattern getMapping(@NotNull KeyPattern key) {
        return mappings.get(key);
    }

    @Nullable
    private String translateLiteral(@NotNull String key, @Nullable TemplatePattern keyTemplate, @Nullable String keyValue) {
        TemplatePattern pattern = literalMappings.get(key);
        if (pattern == null) {
            return null;
        }

        // A template without groups is returned as its getRegex() text, with no expansion.
        if (pattern.getGroupNames().isEmpty()) {
            return Assertions.notNull(pattern.getRegex());
        }

        // A template with groups needs a value to fill them: keyValue is matched against
        // keyTemplate and its captures expand the template. Without both, the literal step yields
        // null and the pattern step runs.
        if (keyTemplate != null && keyValue != null) {
            KeyMatch match = keyTemplate.match(keyValue);
            if (match == null) {
                return null;
            }
            return pattern.expand(match);
        }

        return null;
    }

    @Nullable
    private String translatePattern(@NotNull String key) {
        String prefix = prefixOf(key);
        List<KeyPattern> candiates = bucket(prefix, false);
        if (candiates != null) {
            String result = translateFrom(key, candiates);
            if (result != null) {
                return result;
            }
        }

        List<KeyPattern> canMappings = bucket("", false);
        if (canMappings == null) {
            return null;
        }

        return translateFrom(key, canMappings);
    }

    @Nullable
    private String translateFrom(@NotNull String key, @NotNull List<KeyPattern> candidateMappings) {
        for (KeyPattern mapping : candidateMappings) {
            KeyMatch match = mapping.match(key);
            if (match != null) {
                return mappings.get(mapping).expand(match);
            }
        }

        return null;
    }

    @Nullable
    private List<KeyPattern> bucket(@NotNull String prefix, boolean add) {
        List<KeyPattern> list = patternsByPrefix.get(prefix);
        if (list == null && add) {
            list = new ArrayList<KeyPattern>();
            patternsByPrefix.put(prefix, list);
        }
        return list;
    }

    /**
     * Only the first "(...)" pair counts. Example: "a.(c|b).d" becomes "a.bZ.d"; a key with no
     * pair or a single alternative keeps its text.
     */
    private static String sortKey(String key) {
        int start = key.indexOf("(");
        int end = key.indexOf(")");
        if (start < 0 || end < 0 || start >= end) {
            return key;
        }

        String alts = key.substring(start + 1, end);
        String[] altValues = alts.split("\\|");
        if (altValues.length <= 1) {
            return key;
        }

        String lowest = altValues[0];
        for (String alt : altValues) {
            if (alt.compareTo(lowest) < 0) {
                lowest = alt;
            }
        }
        return key.substring(0, start) + lowest + "Z" + key.substring(end + 1);
    }

    @NotNull
    private static String prefixOf(@NotNull String pattern) {
        int dot = -1;
        boolean inAlt = false;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '.') {
                if (!inAlt) {
                    dot = i;
                }
            } else if (c == '(') {
                Assertions.assertTrue(!inAlt);
                inAlt = true;
            } else if (c == ')') {
                Assertions.assertTrue(inAlt);
                inAlt = false;
            } else if (c == '|') {
                Assertions.assertTrue(inAlt);
            } else {
                // Stop at the first character that is neither a letter nor a digit
                if (Character.isLetterOrDigit(c)) {
                    continue;
                } else {
                    break;
                }
            }
        }
        if (dot < 0) {
            return "";
        }
        return pattern.substring(0, dot);
    }

    /**
     * Splits the line at the first '=' not preceded by a backslash; both halves are trimmed, and
     * parse errors are rethrown with the whole line in the message. A line with no such '=', or
     * whose last character is an unpaired backslash, is rejected.
     */
    private static IndexPair<KeyPattern, TemplatePattern> parseLine(String line) throws IOException {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\\') {
                if (i >= line.length() - 1) {
                    throw new IOException("Invalid line '" + line + "'");
                }
                // Keep the backslash so the key pattern still sees the escape
                key.append(c).append(line.charAt(++i));
            } else if (c == '=') {
                try {
                    return new IndexPair<KeyPattern, TemplatePattern>(
                        KeyPattern.parse(key.toString().trim()),
                        TemplatePattern.compile(line.substring(i + 1).trim())
                    );
                } catch (IOException ioe) {
                    throw new IOException("Invalid line '" + line + "': " + ioe.getMessage());
                }
            } else {
                key.append(line.charAt(i));
            }
        }
        throw new IOException("Invalid line '" + line + "'");
    }
}
