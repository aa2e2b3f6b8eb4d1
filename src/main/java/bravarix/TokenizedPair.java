package bravarix;

/**
 * The tokens of the left and of the right side of a token diff.
 */
final class TokenizedPair {
   private final TokenizedText left;
   private final TokenizedText right;

   TokenizedPair(TokenizedText left, TokenizedText right) {
      this.left = left;
      this.right = right;
   }

   TokenizedText getLeft() {
      return left;
   }

   TokenizedText getRight() {
      return right;
   }
}
