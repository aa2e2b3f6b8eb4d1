package bravarix;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents two documents as the inputs to a diff algorithm.
 */
public final class LineDiffSequence extends DiffBase implements DiffSequence, Equivalence {


    /**
     * Creates a diffable representation of the two content blobs.
     */
    public static LineDiffSequence create(@NotNull String[] linesA, @NotNull String[] linesB, @NotNull Equator equator) {
        StringInterner stringInterner = new StringInterner(equator);
        int[] allLinesAIds = new int[linesA.length];
        int[] allLinesBIds = new int[linesB.length];

        for (int i = 0; i < linesA.length; ++i) {
            String s = linesA[i];
            allLinesAIds[i] = stringInterner.intern(s, 0, s.length());
        }

        for (int i = 0; i < linesB.length; ++i) {
            String s = linesB[i];
            allLinesBIds[i] = stringInterner.intern(s, 0, s.length());
        }

        IndexPair aPair = uniqueIndexes(linesA, allLinesAIds);
        IndexPair bPair = uniqueIndexes(linesB, allLinesBIds);
        return new LineDiffSequence((int[]) aPair.first, (int[]) aPair.second, allLinesAIds, linesA, (int[]) bPair.first, (int[]) bPair.second, allLinesBIds, linesB);
    }



    /**
     * The line index in A of the {@code nth} line that is neither blank nor a lone brace.
     */
    private final int[] aLineIndexes;

    /**
     * The interned IDs of all lines on side A.
     */
    private final int[] aUniqueIds;

    /**
     * All lines on side A.
     */
    private final String[] aLines;

    /**
     * The line index in B of the {@code nth} line that is neither blank nor a lone brace.
     */
    private final int[] bLineIndexes;

    /**
     * The interned IDs of all lines on side B.
     */
    private final int[] bUniqueIds;

    /**
     * All lines on side B.
     */
    private final String[] bLines;



    private LineDiffSequence(int[] aNonBlankIds, int[] aLineIndexes, int[] aUniqueIds, String[] aLines,
                             int[] bNonBlankIds, int[] bLineIndexes, int[] bUniqueIds, String[] bLines) {

        super(aNonBlankIds, bNonBlankIds, Math.max(maxValue(aNonBlankIds), maxValue(bNonBlankIds)) + 1);
        this.aLineIndexes = aLineIndexes;
        this.aUniqueIds = aUniqueIds;
        this.aLines = aLines;
        this.bLineIndexes = bLineIndexes;
        this.bUniqueIds = bUniqueIds;
        this.bLines = bLines;
    }

    @Override
    public boolean equalsAB(int aIndex, int bIndex) {
        return this.aUniqueIds[aIndex] == this.bUniqueIds[bIndex];
    }

    @Override
    public boolean equalsWithinA(int aAIndex, int aBIndex) {
        return this.aUniqueIds[aAIndex] == this.aUniqueIds[aBIndex];
    }

    @Override
    public boolean equalsWithinB(int bAIndex, int bBIndex) {
        return this.bUniqueIds[bAIndex] == this.bUniqueIds[bBIndex];
    }

    @Override
    public String[] getLinesA() {
        return normalizeLines(this.aLines);
    }

    @Override
    public String[] getLinesB() {
        return normalizeLines(this.bLines);
    }

    @Override
    public int getLineIndexA(int uniqueIndex) {
        return aLineIndexes[uniqueIndex];
    }

    @Override
    public int getLineIndexB(int uniqueIndex) {
        return bLineIndexes[uniqueIndex];
    }

    @Override
    public int sizeA() {
        return aUniqueIds.length;
    }

    @Override
    public int sizeB() {
        return bUniqueIds.length;
    }

    public boolean isBlankA(int index) {
        return aLines[index].length() == 0;
    }

    public boolean isBlankB(int index) {
        return bLines[index].length() == 0;
    }

    /**
     * Two lines that both hold only a closing brace are compatible only when they are identical,
     * including indentation; any other pair of lines is compatible.
     */
    public boolean bracesCompatible(int aLineIndex, int bLineIndex) {
        String aLine = this.aLines[aLineIndex];
        String bLine = this.bLines[bLineIndex];
        return aLine.trim().equals("}") && bLine.trim().equals("}") ? Objects.equals(aLine, bLine) : true;
    }



    /**
     * Maps each blank or lone-brace line to its class name; all other entries stay unset.
     */
    private static String[] normalizeLines(String[] allLines) {
        String[] canonicalLines = ArrayFactory.newStringArray(allLines.length);

        for (int i = 0; i < allLines.length; ++i) {
            String canonicalLine = classifyLine(allLines[i]);
            if (canonicalLine != null) {
                canonicalLines[i] = canonicalLine;
            }
        }

        return canonicalLines;
    }

    private static int maxValue(int[] array) {
        int max = 0;

        for (int i : array) {
            max = Math.max(max, i);
        }

        return max;
    }



    private static IndexPair uniqueIndexes(String[] allLines, int[] uniqueIds) {
        IntListBuilder uniqueLineIds = new IntListBuilder(uniqueIds.length);
        IntListBuilder uniqueLineIndexes = new IntListBuilder(uniqueIds.length);

        for (int i = 0; i < uniqueIds.length; ++i) {
            if (classifyLine(allLines[i]) == null) {
                uniqueLineIds.add(uniqueIds[i]);
                uniqueLineIndexes.add(i);
            }
        }

        int[] lineIds = uniqueLineIds.toArray();
        int[] lineIndexes = uniqueLineIndexes.toArray();
        return new IndexPair(lineIds, lineIndexes);
    }

    @Nullable
    private static String classifyLine(String line) {
        if (line == null) {
            return "whitespace";
        } else {
            switch (line.trim()) {
            case "":
                return "whitespace";
            case "{":
                return "curly-brace-open";
            case "}":
                return "curly-brace-close";
            default:
                return null;
            }
        }
    }

}
