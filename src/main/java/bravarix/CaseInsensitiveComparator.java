/*
 * Compares two strings ignoring case. Each char is mapped through a lowercase table that is built
 * once when the class loads, positions are compared up to the shorter length, and length decides
 * when all shared positions match.
 */
package bravarix;

public class CaseInsensitiveComparator {
    /**
     * Holds one entry per char value, 65536 in all, so any char can index it directly.
     */
    private static final char[] LOWER_CASE_TABLE;

    static {
        char maxChar = Character.MAX_VALUE;
        LOWER_CASE_TABLE = new char[maxChar + 1];
        // Precompute lowercased character mappings
        for (char i = 0; i < maxChar; i++) {
            LOWER_CASE_TABLE[i] = Character.toLowerCase(i);
        }
        // The loop stops below MAX_VALUE because a char counter would wrap from MAX_VALUE to 0 and
        // never end, so the last entry is set here.
        LOWER_CASE_TABLE[maxChar] = Character.toLowerCase(maxChar);
    }

    public static int compareIgnoreCase(final String a, final String b) {
        final int max = Math.min(a.length(), b.length());
        for (int i = 0; i < max; i++) {
            final char char1 = CaseInsensitiveComparator.LOWER_CASE_TABLE[a.charAt(i)];
            final char char2 = CaseInsensitiveComparator.LOWER_CASE_TABLE[b.charAt(i)];
            int result;
            if (char1 != char2) {
                result = Character.compare(char1, char2);
                if (result < 0) {
                    return result;
                }
                if (result > 0) {
                    return result;
                }
            }
        }
        // Every shared position matched, so the shorter string orders first: "ab" against "ABC"
        // gives a negative result, and equal lengths give 0.
        return Integer.compare(a.length(), b.length());
    }
}
