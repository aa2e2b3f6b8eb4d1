/*
 * Supplies the entry names License reads from a LicenseSource, plus the fallback owner label and
 * fixed English messages for choosing a license file. Each getter returns a constant string, so
 * callers always get the same key.
 */
package bravarix;

public final class LicenseKeys {
    /**
     * Shown by License.getName when the license has no name.
     */
    public static String getAnybodyLabel() {
        return "Anybody";
    }


    public static String getTypeKey() {
        return "Type";
    }

    public static String getSubscriptionKey() {
        return "Subscription";
    }

    public static String getSubscriptionToKey() {
        return "SubscriptionTo";
    }

    public static String getNameKey() {
        return "Name";
    }

    public static String getAddressKey() {
        return "Address";
    }

    public static String getDemoUntilKey() {
        return "DemoUntil";
    }

    public static String getEmailKey() {
        return "Email";
    }

    public static String getFreeUpdatesUntilKey() {
        return "FreeUpdatesUntil";
    }

    public static String getValidUntilKey() {
        return "ValidUntil";
    }

    public static String getProgramVersionKey() {
        return "ProgramVersion";
    }

    public static String getLicenseCountKey() {
        return "LicenseCount";
    }

    public static String getEnterpriseKey() {
        return "Enterprise";
    }

    /**
     * Read only as the fallback when LicenseCount is absent.
     */
    public static String getMaxUsersKey() {
        return "MaxUsers";
    }

    public static String getSupportUntilKey() {
        return "SupportUntil";
    }

    public static String getChooseFileMessage() {
        return "Please enter or choose a valid license file.";
    }

    public static String getInvalidFileMessage() {
        return "The specified file is invalid.";
    }

    public static String getChooseFileHelpMessage() {
        return "Please choose a valid license file. You should have received it as an email attachment after purchase.";
    }

    /**
     * Its value counts only when it is exactly true; see License.hasLifeLongUpdates.
     */
    public static String getLifeLongUpdatesKey() {
        return "LifeLongUpdates";
    }
}
