/*
 * Bundles the settings for comparing text and turns them into comparison helpers. Five tuning
 * values are read from properties once, when the class loads. Instances add per-comparison flags:
 * createComparator combines both kinds into an inner-line Differ, and getEquator derives an
 * Equator for line equality. DEFAULT_OPTIONS is a case- and whitespace-sensitive alphanumeric
 * setup.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescI;

import org.jetbrains.annotations.NotNull;

public final class CompareOptions {

   /**
    * The property is a percentage capped at 100 and is turned into a ratio here: the default 50
    * becomes 0.5, and 100 becomes 1.0. Like the other static values, it is read only once during
    * class initialization, so later property changes do not reach it.
    */
   static final double innerlineThreshold = new @QPropDescI(
           key = "compare.innerlineChangeThreshold",
           max = 100,
           def = 50,
           desc = "The maximum ratio of changed vs. unchanged tokens (in percent) up to which an inner-line change detection will be performed."
   ) InnerlineThresholdProp().getValue() / 100.0D;
   private static final int minBlockLines = new @QPropDescI(
           key = "compare.innerlineChangeThresholdMinLines",
           def = 3,
           desc = "The minimum size of a block (in lines) which will be considered as significant for the changed vs. unchanged tokens ration."
   ) InnerlineMinLinesProp().getValue();
   static final int smallIdenticalEqualThreshold = new @QPropDescI(
           key = "compare.innerlineChangeThresholdSmallIdenticalEqual",
           def = 3,
           desc = "The maximum amount of equal tokens which may be added to bigger, surrounding change."
   ) SmallIdenticalEqualProp().getValue();
   /**
    * This value, minBlockLines and neighbourhoodSize are never per-instance; createComparator
    * always passes the class-wide values.
    */
   private static final int smallIdenticalDifferentThreshold = new @QPropDescI(
           key = "compare.innerlineChangeThresholdSmallIdenticalDifferent",
           def = 5,
           desc = "The minimum amount of different tokens which comprises a surrounding change in which small identical areas may be erased."
   ) SmallIdenticalDifferentProp().getValue();
   private static final int neighbourhoodSize = new @QPropDescI(
           key = "compare.innerlineChangeSmallIdenticalNeighbourhoodSize",
           def = 2,
           desc = "The number of equal/changed blocks to consider to the small-area-erasure algorithm."
   ) NeighbourhoodSizeProp().getValue();
   public static final CompareOptions DEFAULT_OPTIONS;
   private final WhitespaceMode whitespaceIgnoreType;
   private final boolean ignoreCaseChanges;
   private final boolean ignoreLineEndings;
   private final boolean trimInnerLineChanges;
   private final LanguageMode innerLineComparisonType;
   private final BlockBuildOptions compareBlockBuildOptions;
   private final boolean innerShiftChanges;
   private final double innerChangeThreshold;
   private final int innerSmallIdenticalEqualThreshold;

   public CompareOptions(WhitespaceMode whitespaceIgnoreType, boolean ignoreCaseChanges, boolean ignoreLineEndings, boolean trimInnerLineChanges, LanguageMode innerLineComparisonType, BlockBuildOptions compareBlockBuildOptions) {
      // Shorter form that enables inner shift changes and takes the change and small-equal
      // thresholds from the class-wide property values.
      this(whitespaceIgnoreType, ignoreCaseChanges, ignoreLineEndings, trimInnerLineChanges, innerLineComparisonType, compareBlockBuildOptions, true, innerlineThreshold, smallIdenticalEqualThreshold);
   }

   public CompareOptions(WhitespaceMode whitespaceIgnoreType, boolean ignoreCaseChanges, boolean ignoreLineEndings, boolean trimInnerLineChanges, LanguageMode innerLineComparisonType, BlockBuildOptions compareBlockBuildOptions, boolean innerShiftChanges, double innerChangeThreshold, int innerSmallIdenticalEqualThreshold) {
      this.whitespaceIgnoreType = whitespaceIgnoreType;
      this.ignoreCaseChanges = ignoreCaseChanges;
      this.ignoreLineEndings = ignoreLineEndings;
      this.trimInnerLineChanges = trimInnerLineChanges;
      this.innerLineComparisonType = innerLineComparisonType;
      this.compareBlockBuildOptions = compareBlockBuildOptions;
      this.innerShiftChanges = innerShiftChanges;
      this.innerChangeThreshold = innerChangeThreshold;
      this.innerSmallIdenticalEqualThreshold = innerSmallIdenticalEqualThreshold;
   }

   @Override
   public String toString() {
      // Gives a semicolon-separated name=value list, with the block build options in parentheses.
      return "whitespaceIgnoreType=" + this.whitespaceIgnoreType + ";ignoreCaseChanges=" + this.ignoreCaseChanges + ";ignoreLineEndings=" + this.ignoreLineEndings + ";trimInnerLineChanges=" + this.trimInnerLineChanges + ";innerLineComparisonType=" + this.innerLineComparisonType + ";compareBlockBuildOptions=(" + this.compareBlockBuildOptions + ")" + ";innerShiftChanges=" + this.innerShiftChanges + ";innerChangeThreshold=" + this.innerChangeThreshold + ";innerSmallIdenticalEqualThreshold=" + this.innerSmallIdenticalEqualThreshold;
   }

   /**
    * The argument, not the ignoreCaseChanges field, decides case handling here. If the language
    * mode yields no segmenter, a NullDiffer is returned and all thresholds go unused.
    */
   public Differ createComparator(boolean ignoreCaseChanges) {
      Segmenter segmenter = this.innerLineComparisonType.createSegmenter();
      return segmenter == null ? new NullDiffer() : new InnerlineComparator(segmenter, this.whitespaceIgnoreType, this.innerShiftChanges, this.trimInnerLineChanges, ignoreCaseChanges, this.innerChangeThreshold, minBlockLines, this.innerSmallIdenticalEqualThreshold, smallIdenticalDifferentThreshold, neighbourhoodSize);
   }

   @NotNull
   public BlockBuildOptions getBlockBuildOptions() {
      return this.compareBlockBuildOptions;
   }

   public Equator getEquator() {
      boolean ignoreAll = this.whitespaceIgnoreType == WhitespaceMode.IGNORE_ALL;
      // Ignoring all whitespace implies ignoring leading and trailing whitespace: IGNORE_ALL sets
      // both flags, IGNORE_LEADING_AND_TRAILING only the second, and NONE neither.
      boolean ignoreLeadingTrailing = ignoreAll || this.whitespaceIgnoreType == WhitespaceMode.IGNORE_LEADING_AND_TRAILING;
      return new Equator(ignoreAll, ignoreLeadingTrailing, this.ignoreCaseChanges, this.ignoreLineEndings);
   }

   static {
      // Assigned in a static block placed after the property fields, so textual initialization
      // order ensures the short constructor reads loaded thresholds rather than zero defaults.
      DEFAULT_OPTIONS = new CompareOptions(WhitespaceMode.NONE, false, false, false, LanguageMode.ALPHANUMERIC, new BlockBuildOptions(false, false));
   }
}
