package bravarix;

public final class BitUtils {
    private BitUtils() {
    }

    /**
     * Whether all bits of the mask are set in the value.
     */
    public static boolean isSet(int value, int mask) {
        return (value & mask) == mask;
    }

    public static int sign(int value) {
        return Integer.signum(value);
    }

    public static int round(double value) {
        return (int) Math.round(value);
    }
}
