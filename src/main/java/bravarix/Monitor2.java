package bravarix;

import org.jetbrains.annotations.NotNull;

public final class Monitor2 {
    private Monitor2() {
    }

    /**
     * Sleeps for the given seconds; an interrupt ends the sleep early and stays set.
     */
    public static void sleep(double seconds) {
        try {
            Thread.sleep((long) (seconds * 1000));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Waits for a notification on the monitor, which the caller holds.
     */
    public static void waitFor(@NotNull Object monitor) {
        try {
            monitor.wait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
