/*
 * Serves two string arrays as the left and right sides of a line diff. Lengths and lines are read
 * straight from the arrays as passed, so later changes to the arrays show through. toDiffSequence
 * hands both arrays and the comparator to LineDiffSequence.create. Out-of-range indexes throw
 * MissingMappingException, while null arguments, null elements and a null sequence throw through
 * rejectNull.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public final class StringArrayDiffSource implements DiffSource {
   private final String[] leftLines;
   private final String[] rightLines;

   public StringArrayDiffSource(@NotNull String[] leftLines, @NotNull String[] rightLines) {
      if (leftLines == null) {
         rejectNull(0);
      }

      if (rightLines == null) {
         rejectNull(1);
      }

      this.leftLines = leftLines;
      this.rightLines = rightLines;
   }

   @Override
   @NotNull
   public LineDiffSequence toDiffSequence(@NotNull Equator comparator) {
      if (comparator == null) {
         rejectNull(2);
      }

      LineDiffSequence result = LineDiffSequence.create(this.leftLines, this.rightLines, comparator);
      if (result == null) {
         rejectNull(3);
      }

      return result;
   }

   @Override
   public int getLengthA() {
      return this.leftLines.length;
   }

   @Override
   public int getLengthB() {
      return this.rightLines.length;
   }

   @Override
   @NotNull
   public String getStringA(int lineIndex) {
      if (lineIndex >= 0 && lineIndex < this.leftLines.length) {
         String result = this.leftLines[lineIndex];
         // A null array element surfaces as IllegalStateException rather than being returned.
         if (result == null) {
            rejectNull(4);
         }

         return result;
      } else {
         // The message holds the index, then the length; for example, index 5 on three lines gives
         // "5 3".
         throw new MissingMappingException(lineIndex + " " + this.leftLines.length);
      }
   }

   @Override
   @NotNull
   public String getStringB(int lineIndex) {
      if (lineIndex >= 0 && lineIndex < this.rightLines.length) {
         String result = this.rightLines[lineIndex];
         if (result == null) {
            rejectNull(5);
         }

         return result;
      } else {
         throw new MissingMappingException(lineIndex + " " + this.rightLines.length);
      }
   }

   private static void rejectNull(int i) {
      // Codes 3 to 5 mean a null result and take no format arguments; the other codes name a
      // parameter and take one argument.
      String source = i == 3 || i == 4 || i == 5 ? "@NotNull method must not return null" : "Argument %s for @NotNull parameter must not be null";
      Object[] args = new Object[i != 3 && i != 4 && i != 5 ? 1 : 0];
      switch(i) {
         default:
            args[0] = "0";
            break;
         // Code 1 sets "1" and then falls through to the shared break; codes 0 and 2 both report
         // parameter 0.
         case 1:
            args[0] = "1";
         case 3:
         case 4:
         case 5:
            break;
         case 2:
            args[0] = "0";
      }

      RuntimeException exception;
      switch(i) {
         case 3:
         case 4:
         case 5:
            exception = new IllegalStateException(String.format(source, args));
            break;
         default:
            exception = new IllegalArgumentException(String.format(source, args));
      }

      throw exception;
   }
}
