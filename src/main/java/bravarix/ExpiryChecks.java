/*
 * Compares dates against a license's free-updates limit only: without a limit, updates are always
 * covered and nothing expires, and a date equal to the limit counts as covered and not expired.
 */
package bravarix;

import java.util.Date;

public abstract class ExpiryChecks {

    public static boolean isUpdateDateCovered(License license, Date updateDate) {
        Date freeUpdatesUntil = license.getFreeUpdatesUntil();

        return freeUpdatesUntil == null || !updateDate.after(freeUpdatesUntil);
    }

    public static boolean isExpired(License license, Date now) {
        Date freeUpdatesUntil = license.getFreeUpdatesUntil();

        return freeUpdatesUntil != null && now.after(freeUpdatesUntil);
    }

}
