package bravarix;

/**
 * A boolean that a callee sets for its caller, safe to share between threads.
 */
public final class BooleanFlag {
    private volatile boolean value;

    public BooleanFlag() {
    }

    public BooleanFlag(boolean value) {
        this.value = value;
    }

    public boolean get() {
        return value;
    }

    public boolean isSet() {
        return value;
    }

    public void set(boolean value) {
        this.value = value;
    }
}
