/*
 * Represents a license read from a LicenseSource, checking a few rules while it is built and
 * deriving the professional flag, the license count and a licensee string from the raw entries.
 * The package-private source constructor pulls each entry by the names in LicenseKeys and hands
 * them to the private constructor, which validates and stores them, while empty() builds a
 * placeholder with no dates. ExpiryChecks reads getFreeUpdatesUntil, and hasLifeLongUpdates goes
 * back to the kept source on each call.
 */
package bravarix;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import com.miratra.app.io.ResourcePath;

public final class License {

    public static License empty() {
        return new License();
    }

    /**
     * Placeholder state with no dates, no emails, one license, professional off and a fresh
     * LicenseSource, so it skips all validation.
     */
    License() {
        professional = false;
        subscription = null;
        name = null;
        address = "";
        emails = Collections.emptyList();
        programVersion = null;
        freeUpdatesUntil = null;
        demoUntil = null;
        validUntil = null;
        supportUntil = null;
        subscriptionTo = null;
        enterprise = false;
        licenseCount = 1;
        licenseSource = new LicenseSource();
        licensee = "";
    }

    License(LicenseSource source, boolean doNotValidate) throws LicenseException {
        // The MaxUsers value is passed as the fallback for LicenseCount, with null as the fallback
        // for MaxUsers; a null count is resolved in the private constructor.
        this(source.getString(LicenseKeys.getTypeKey()), source.getString(LicenseKeys.getSubscriptionKey()),
                source.getText(LicenseKeys.getNameKey()), source.getString(LicenseKeys.getAddressKey()),
                source.getString(LicenseKeys.getEmailKey()), source.getString(LicenseKeys.getProgramVersionKey()),
                source.getDate(LicenseKeys.getFreeUpdatesUntilKey(), true),
                source.getDate(LicenseKeys.getValidUntilKey(), true),
                source.getDate(LicenseKeys.getDemoUntilKey(), true),
                source.getDate(LicenseKeys.getSupportUntilKey(), true),
                source.getDate(LicenseKeys.getSubscriptionToKey(), true),
                source.getInteger(LicenseKeys.getLicenseCountKey(), source.getInteger(LicenseKeys.getMaxUsersKey(), (Integer) null)),
                source.getBoolean(LicenseKeys.getEnterpriseKey(), false), doNotValidate, source);
    }

    private License(@Nullable String type, @Nullable String subscription, @Nullable String name, @Nullable String address,
            @Nullable String emailList, @Nullable String programVersion, @Nullable Date freeUpdatesUntil,
            @Nullable Date validUntil, @Nullable Date demoUntil, @Nullable Date supportUntil,
            @Nullable Date subscriptionTo, @Nullable Integer count, boolean enterprise, boolean doNotValidate,
            LicenseSource licenseSource) throws LicenseException {
        // Unless doNotValidate is set, at least one of the program version or the three dates must
        // be present, otherwise LicenseException is thrown.
        if (programVersion == null && freeUpdatesUntil == null && demoUntil == null && validUntil == null && !doNotValidate) {
            throw new LicenseException();
        }
        // A subscription needs both the free-updates and the valid-until date, and this rule holds
        // even when doNotValidate is set.
        if (subscription != null && (freeUpdatesUntil == null || validUntil == null)) {
            throw new LicenseException();
        }
        this.subscription = subscription;
        this.name = name;
        this.address = address;
        // Email entries are split on tab characters; a missing entry gives an empty list, so
        // getFirstEmail only has to check the size.
        emails = emailList != null ? StringUtil.splitKeepDelims(emailList, "\t", false) : Collections.emptyList();
        this.programVersion = programVersion;
        this.freeUpdatesUntil = freeUpdatesUntil;
        this.demoUntil = demoUntil;
        this.validUntil = validUntil;
        this.supportUntil = supportUntil;
        this.subscriptionTo = subscriptionTo;
        // A missing count becomes 0 for enterprise licenses and 1 otherwise; for example a null
        // count with enterprise true gives 0.
        licenseCount = count != null ? count.intValue() : enterprise ? 0 : 1;
        this.enterprise = enterprise;
        // Professional needs validation on, a type that is absent or equals professional ignoring
        // case, and some date; type Professional with only validUntil gives true, while
        // doNotValidate always gives false.
        professional = !doNotValidate && (type == null || type.equalsIgnoreCase("professional"))
                && (freeUpdatesUntil != null || demoUntil != null || validUntil != null);
        this.licenseSource = licenseSource;
        ResourcePath primaryPath = licenseSource.getPrimaryPath();
        ResourcePath failoverPath = licenseSource.getFailoverPath();
        // The licensee text prefers the primary path's toString, then the failover path's
        // getPathString, and is empty when neither path is set.
        if (primaryPath != null) {
            licensee = primaryPath.toString();
        } else if (failoverPath != null) {
            licensee = failoverPath.getPathString();
        } else {
            licensee = "";
        }
    }

    public String getName() {
        // Falls back to the Anybody label when no name was read; getOwner returns the raw,
        // possibly null, name instead.
        return name != null ? name : LicenseKeys.getAnybodyLabel();
    }

    @Nullable
    public String getOwner() {
        return name;
    }

    @Deprecated
    @Nullable
    public String getFirstEmail() {
        return emails.size() >= 1 ? emails.get(0) : null;
    }

    @Nullable
    public String getProgramVersion() {
        return programVersion;
    }

    @Nullable
    public Date getFreeUpdatesUntil() {
        return freeUpdatesUntil;
    }

    public boolean hasLifeLongUpdates() {
        // Read from the source on each call and true only for the exact string true, so TRUE or a
        // missing entry gives false.
        return "true".equals(licenseSource.getString(LicenseKeys.getLifeLongUpdatesKey()));
    }

    private final boolean professional;
    private final @Nullable() String subscription;
    private final @Nullable() String name;
    private final String address;
    private final List<String> emails;
    private final @Nullable() String programVersion;
    private final @Nullable() Date freeUpdatesUntil;
    private final @Nullable() Date demoUntil;
    private final @Nullable() Date validUntil;
    private final @Nullable() Date supportUntil;
    private final @Nullable Date subscriptionTo;
    private final int licenseCount;
    private final boolean enterprise;

    private final LicenseSource licenseSource;
    private final String licensee;
}
