package bravarix;

public final class MathUtil {
    private MathUtil() {
    }

    public static int clamp(int min, int value, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static float clamp(float min, float value, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public static double clamp(double min, double value, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Whether value lies within min and max, both included.
     */
    public static boolean isBetween(double min, double value, double max) {
        return min <= value && value <= max;
    }

    /**
     * The length that the ranges [start1, end1) and [start2, end2) share.
     */
    public static int overlapLength(int start1, int end1, int start2, int end2) {
        return Math.max(0, Math.min(end1, end2) - Math.max(start1, start2));
    }
}
