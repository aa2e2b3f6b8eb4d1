/*
 * Holds usage timestamps, a version string and a uid loaded from Preferences, and writes the uid
 * back when it changes. The no-argument constructor gives a state with no store, which isFirstRun
 * reports as a first run and whose setUid changes only memory.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UsageState {
    public UsageState(@NotNull Preferences preferences) {
        if (preferences == null) {
            throw new IllegalArgumentException("preferences must not be null");
        }

        this.preferences = preferences;
        // Each read passes the field's starting value as the second argument; installTime starts
        // at Long.MIN_VALUE, not 0.
        installTime = preferences.getLong("eUT", installTime);
        lastLaunchTime = preferences.getLong("nRT", lastLaunchTime);
        lastCheckTime = preferences.getLong("lLCT", lastCheckTime);
        pingTime = preferences.getLong("ePP", pingTime);
        version = preferences.get("eV", null);
        uid = preferences.get("uid", null);
    }


    public UsageState() {
        preferences = null;
    }


    public boolean isFirstRun() {
        // A zero in either time counts as a first run.
        return installTime == 0 || lastLaunchTime == 0;
    }


    @Nullable
    public String getUid() {
        return uid;
    }


    public void setUid(String newUid) {
        uid = newUid;

        if (preferences != null) {
            preferences.put("uid", uid);
        }
    }

    private final Preferences preferences;
    private long installTime = Long.MIN_VALUE;

    private long lastLaunchTime;

    private long lastCheckTime;

    private long pingTime;


    private @Nullable
    String version;

    private @Nullable
    String uid;
}
