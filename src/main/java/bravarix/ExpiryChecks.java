package bravarix;

import java.util.Date;

public abstract class ExpiryChecks extends LicenseFileBase {


    public static boolean isUpdateDateCovered(License license, Date updateDate) {
        Date freeUpdatesUntil = license.getFreeUpdatesUntil();

        return freeUpdatesUntil == null || !updateDate.after(freeUpdatesUntil);
    }

}
