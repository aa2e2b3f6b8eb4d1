/*
 * Chooses between two candidate hunks, adding a preference for hunks that begin at a line boundary
 * on top of HunkChooser.DEFAULT. A hunk touches a line end when its left or right start token sits
 * at token 0, or when a CR or LF lies between the two line starts found for that token.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class NewlineAwareChooser implements HunkChooser {
   private final TokenizedPair lineInfo;

   protected NewlineAwareChooser(TokenizedPair lineInfo) {
      this.lineInfo = lineInfo;
   }

   @Override
   public boolean isBetter(@NotNull Hunk h1, @NotNull Hunk h2, Hunk ignored1, Hunk ignored2) {
      if (HunkChooser.DEFAULT.isBetter(h1, h2, ignored1, ignored2)) {
         return true;
      }

      // h2 wins when it touches a line end and h1 does not; otherwise the default decides.
      int h1Score = touchesEol(h1) ? 1 : 0;
      int h2Score = touchesEol(h2) ? 1 : 0;

      if (h2Score > h1Score) {
         return true;
      } else {
         return HunkChooser.DEFAULT.isBetter(h1, h2, ignored1, ignored2);
      }
   }

   private boolean touchesEol(Hunk h) {
      return rangeHasEol(h.getBeginA(), lineInfo.getLeft())
         || rangeHasEol(h.getBeginB(), lineInfo.getRight());
   }

   private boolean rangeHasEol(int position, TokenizedText tokens) {
      if (position == 0) {
         // Line start
         return true;
      }

      final String s = tokens.getText();
      final int tokenOffset = tokens.tokenOffset(position);

      // Line start offset
      final int lineStartA = tokens.lineStart(tokenOffset);
      final int lineStartPrev = tokens.lineStart(tokenOffset - 1);
      // The scan below needs a nonempty range between the two line starts.
      Assertions.assertTrue(lineStartA > lineStartPrev);

      for (int i = lineStartA - 1; i >= lineStartPrev; i--) {
         final char c = s.charAt(i);
         if (c == '\r' || c == '\n') {
            return true;
         }
      }

      return false;
   }

}
