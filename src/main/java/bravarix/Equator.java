/*
 * Compares and hashes text regions by reducing each one to a normalized string. Depending on the
 * four flags, trailing CR and LF are cut, then outer whitespace is trimmed, then inner whitespace
 * other than CR and LF is dropped and letters are lowercased. hash and regionsEqual share that
 * reduction, so regions that compare equal get the same hash.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Line equality under the whitespace, case and line-ending settings of {@link CompareOptions}.
 */
public final class Equator {

   private final boolean ignoreAllWhitespace;
   private final boolean ignoreLeadingTrailingWhitespace;
   private final boolean ignoreCase;
   private final boolean ignoreLineEndings;

   public Equator(boolean ignoreAllWhitespace, boolean ignoreLeadingTrailingWhitespace, boolean ignoreCase, boolean ignoreLineEndings) {
      this.ignoreAllWhitespace = ignoreAllWhitespace;
      this.ignoreLeadingTrailingWhitespace = ignoreLeadingTrailingWhitespace;
      this.ignoreCase = ignoreCase;
      this.ignoreLineEndings = ignoreLineEndings;
   }

   public boolean areEqual(@NotNull String a, @NotNull String b) {
      return regionsEqual(a, 0, a.length(), b, 0, b.length());
   }

   public int hash(@NotNull String text, int start, int end) {
      return normalize(text, start, end).hashCode();
   }

   public boolean regionsEqual(@NotNull String a, int startA, int endA, @NotNull String b, int startB, int endB) {
      return normalize(a, startA, endA).equals(normalize(b, startB, endB));
   }

   @NotNull
   private String normalize(@NotNull String text, int start, int end) {
      if (ignoreLineEndings) {
         // Cuts any run of CR and LF at the end, so "a\r\n" and "a" match.
         while (end > start && (text.charAt(end - 1) == '\n' || text.charAt(end - 1) == '\r')) {
            end--;
         }
      }
      if (ignoreLeadingTrailingWhitespace) {
         while (start < end && Character.isWhitespace(text.charAt(start))) {
            start++;
         }
         while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
         }
      }
      StringBuilder builder = new StringBuilder(end - start);
      for (int i = start; i < end; i++) {
         char c = text.charAt(i);
         // Line breaks survive this step, so "a b\n" still differs from "ab" unless line endings
         // or outer whitespace are ignored as well.
         if (ignoreAllWhitespace && Character.isWhitespace(c) && c != '\n' && c != '\r') {
            continue;
         }
         builder.append(ignoreCase ? Character.toLowerCase(c) : c);
      }
      return builder.toString();
   }
}
