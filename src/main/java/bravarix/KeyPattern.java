/*
 * Compiles a key pattern string into either a set of exact literal keys or a full-match regular
 * expression, and matches text against it. parse walks the pattern with PatternCursor and builds
 * the regex and the literal expansions side by side. It keeps the literal set only when the
 * pattern uses nothing beyond plain characters, alternatives and a trailing group count. Numbered
 * variables become named regex groups, which match reads back into a KeyMatch. MappingFile uses
 * the literal sets and parses key prefixes to index its mappings.
 */
package bravarix;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class KeyPattern {
    /**
     * Builds a pattern that matches exactly the given text. The source is the escaped form, so
     * parsing it again yields the same literal. The group count is 0 rather than null.
     */
    public static KeyPattern literal(String literal) {
        return new KeyPattern(PatternCursor.escape(literal, true), Collections.singleton(literal), null, null, 0);
    }

    /**
     * Builds the regex, the literal strings the pattern can expand to and the variable numbers in
     * one pass. Example: "a.(b|c).d" ends with literals {"a.b.d", "a.c.d"}, while "a.$1" sets
     * isLiteral false and compiles to a\.(?<n1>.*). Throws IOException on nested or unbalanced
     * parentheses, a repeated alternative, a '$' or '%' without digits, anything after '%N', or
     * '%N' combined with variables.
     */
    public static KeyPattern parse(String pattern) throws IOException {
        // Starts with one empty builder; each closed alternative group multiplies the builders by
        // its number of choices.
        List<StringBuilder> literals = new ArrayList<StringBuilder>();
        literals.add(new StringBuilder());
        StringBuilder regex = new StringBuilder();

        boolean isLiteral = true;
        Set<Integer> groupIds = null;

        List<String> altValues = null;
        StringBuilder altValue = null;
        Integer groupCount = null;

        PatternCursor cursor = PatternCursor.create(pattern);
        while (cursor.next()) {
            // A group count read on an earlier step means more characters follow it, which is
            // rejected.
            if (groupCount != null) {
                throw new IOException("Group count (%) must be end of key.");
            }

            char c = cursor.getCurrent();

            // Characters produced by an escape sequence are never special, so \* adds a literal
            // asterisk.
            boolean isAnyChar = !cursor.isEscaped() && "\\$*()[]{}|%".indexOf(c) >= 0;
            if (isAnyChar) {
                // Any '*', '$' or bracket character makes the pattern need a regex; alternatives
                // and the group count can still be expressed as plain strings.
                isLiteral &= (c == '(' || c == '|' || c == ')' || c == '%');
                switch (c) {
                    case '\\':
                        regex.append("\\\\");
                        break;
                    case '*':
                        regex.append(".*");
                        break;
                    case '$':
                        // readInt consumes the digits right after '$', so "$12" is variable 12 and
                        // its named group is n12.
                        int id = cursor.readInt();
                        regex.append("(?<n").append(id).append(">.*)");

                        if (groupIds == null) {
                            groupIds = new HashSet<Integer>();
                        }
                        groupIds.add(id);

                        break;
                    case '%':
                        groupCount = cursor.readInt();
                        break;
                    case '(':
                        // Either one being non-null means an alternative group is already open.
                        if (altValues != null || altValue != null) {
                            throw new IOException("Nested '(' are not allowed");
                        }

                        altValues = new ArrayList<String>();
                        altValue = new StringBuilder();

                        regex.append("(");
                        break;
                    case '|':
                        if (altValues == null || altValue == null) {
                            throw new IOException("Missing opening '(' for '|'");
                        }

                        addAlternative(altValues, altValue, regex);
                        regex.append("|");
                        break;
                    case ')':
                        if (altValues == null || altValue == null) {
                            throw new IOException("Missing opening '(' for ')'");
                        }
                        addAlternative(altValues, altValue, regex);
                        regex.append(")");

                        // Cross product: every previous literal gets each alternative appended, in
                        // alternative order.
                        List<StringBuilder> previousLiterals = new ArrayList<StringBuilder>(literals);
                        literals.clear();
                        for (StringBuilder builder : previousLiterals) {
                            for (String altValueEntry : altValues) {
                                StringBuilder newLiteral = new StringBuilder(builder);
                                newLiteral.append(altValueEntry);
                                literals.add(newLiteral);
                            }
                        }

                        altValues = null;
                        altValue = null;
                        break;
                    default:
                        throw new UnsupportedOperationException();
                }
            } else {
                // Inside a group, plain characters collect in the current alternative; they reach
                // the regex only when '|' or ')' closes it.
                if (altValues != null) {
                    Assertions.notNull(altValue).append(c);
                } else {
                    for (StringBuilder builder : literals) {
                        builder.append(c);
                    }
                    appendEscaped(c, regex);
                }
            }
        }

        if (altValues != null) {
            throw new IOException("Missing closing ')'");
        }

        if (groupCount != null && groupIds != null) {
            throw new IOException("Group count (%) can't be combined with variables ($1, ...)");
        }

        Set<String> literalSet;
        // A single expansion uses a singleton set; otherwise the HashSet also merges identical
        // expansions.
        if (literals.size() == 1) {
            literalSet = Collections.singleton(literals.get(0).toString());
        } else {
            literalSet = new HashSet<String>();
            for (StringBuilder builder : literals) {
                literalSet.add(builder.toString());
            }
        }

        String regexString = regex.toString();
        // Literal patterns keep only the literal set. Other patterns keep the DOTALL regex, so '*'
        // and variables also span line breaks, plus a non-null, possibly empty, group-id set.
        return new KeyPattern(
            pattern,
            isLiteral ? literalSet : null,
            isLiteral ? null : Pattern.compile(regexString, Pattern.DOTALL),
            isLiteral ? null : (groupIds != null ? groupIds : Collections.<Integer>emptySet()),
            groupCount
        );
    }

    /**
     * Backslash-escapes Java regex metacharacters and a few extra symbols so that c matches
     * itself.
     */
    public static void appendEscaped(char c, StringBuilder builder) {
        if ("$*+()[]{}\\.^-?|\"'%".indexOf(c) >= 0) {
            builder.append("\\");
        }

        builder.append(c);
    }

    private final String source;
    private final Set<String> literals;
    private final Pattern regex;
    @Nullable
    private final Set<Integer> groupIds;
    @Nullable
    private final Integer groupCount;

    private KeyPattern(@NotNull String source,
                       @Nullable Set<String> literals,
                       @Nullable Pattern regex,
                       @Nullable Set<Integer> groupIds,
                       @Nullable Integer groupCount) {
        // Exactly one representation is allowed: a literal set, or a regex together with its group
        // ids.
        Assertions.assertTrue(literals != null ^ (regex != null && groupIds != null));
        // A pattern with variables can't also carry a group count.
        Assertions.assertTrue(groupIds == null || groupIds.isEmpty() || groupCount == null);

        this.source = source;
        this.literals = literals;
        this.regex = regex;
        this.groupCount = groupCount;
        this.groupIds = groupIds;
    }

    @Override
    public String toString() {
        return source;
    }

    public String getSource() {
        return source;
    }

    @Nullable
    public Integer getGroupCount() {
        return groupCount;
    }

    /**
     * Literal patterns test set membership. Regex patterns must match the whole text, and then
     * each variable's capture is read from its group nN. Returns null on no match.
     */
    @Nullable
    public KeyMatch match(@NotNull String text) {
        if (literals != null) {
            return literals.contains(text) ? KeyMatch.EMPTY : null;
        }
        if (regex != null) {
            Matcher matcher = regex.matcher(text);
            if (!matcher.matches()) {
                return null;
            }
            if (groupIds != null) {
                Map<Integer, String> groups = new HashMap<Integer, String>();
                for (Integer groupId : groupIds) {
                    groups.put(groupId, matcher.group("n" + groupId));
                }
                return new KeyMatch(groups);
            } else {
                return KeyMatch.EMPTY;
            }
        }
        throw new ActionException();
    }

    @Nullable
    public Set<String> getLiterals() {
        return literals != null ? Collections.unmodifiableSet(literals) : null;
    }

    @NotNull
    public Set<Integer> getGroupIds() {
        Set<Integer> result = groupIds != null ? Collections.unmodifiableSet(groupIds) : Collections.<Integer>emptySet();
        return result;
    }

    /**
     * Records the finished alternative, empties the builder for the next one and appends its
     * escaped text to the regex. An empty alternative, as in "(|x)", is accepted; only duplicates
     * fail.
     */
    private static void addAlternative(List<String> altValues, StringBuilder altValue, StringBuilder regex) throws IOException {
        String altValueString = altValue.toString();
        if (altValues.contains(altValueString)) {
            throw new IOException("Alternative '" + altValueString + "' listed twice");
        }
        altValues.add(altValueString);
        altValue.setLength(0);

        for (int i = 0; i < altValueString.length(); i++) {
            appendEscaped(altValueString.charAt(i), regex);
        }
    }
}
