/*
 * Configuration object for comparing within lines. It holds a Segmenter, a WhitespaceMode, three
 * boolean switches for shifting, trimming and case, a change threshold, and four integer limits on
 * block lines, small identical runs and neighbourhood size. Every value is fixed at construction
 * and stored unchanged.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public final class InnerlineComparator implements Differ {

   private final Segmenter segmenter;
   private final WhitespaceMode whitespaceMode;
   private final boolean shiftChanges;
   private final boolean trimChanges;
   private final boolean ignoreCase;
   private final double changeThreshold;
   private final int minBlockLines;
   private final int smallIdenticalEqualThreshold;
   private final int smallIdenticalDifferentThreshold;
   private final int neighbourhoodSize;

   public InnerlineComparator(@NotNull Segmenter segmenter, WhitespaceMode whitespaceMode, boolean shiftChanges, boolean trimChanges, boolean ignoreCase, double changeThreshold, int minBlockLines, int smallIdenticalEqualThreshold, int smallIdenticalDifferentThreshold, int neighbourhoodSize) {
      this.segmenter = segmenter;
      this.whitespaceMode = whitespaceMode;
      this.shiftChanges = shiftChanges;
      this.trimChanges = trimChanges;
      this.ignoreCase = ignoreCase;
      this.changeThreshold = changeThreshold;
      this.minBlockLines = minBlockLines;
      this.smallIdenticalEqualThreshold = smallIdenticalEqualThreshold;
      this.smallIdenticalDifferentThreshold = smallIdenticalDifferentThreshold;
      this.neighbourhoodSize = neighbourhoodSize;
   }
}
