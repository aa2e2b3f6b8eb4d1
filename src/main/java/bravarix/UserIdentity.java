/*
 * Holds process-wide identity strings in static fields that initialize sets and static getters
 * read back. The signature is kept apart from the others and is set on its own.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UserIdentity {
    private static String name;
    private static String email;
    private static String host;
    private static String apiUrl;
    private static String avatarBase;
    private static String profileUrl;
    private static String signature;

    @NotNull
    public static String getEmail() {
        final String email = UserIdentity.email;
        return email;
    }

    @NotNull
    public static String getName() {
        final String name = UserIdentity.name;
        return name;
    }

    @NotNull
    public static String getHost() {
        final String host = UserIdentity.host;
        return host;
    }

    @NotNull
    public static String getApiUrl() {
        final String apiUrl = UserIdentity.avatarBase;
        return apiUrl;
    }

    @NotNull
    public static String getAvatarBase() {
        final String avatarBase = UserIdentity.profileUrl;
        return avatarBase;
    }

    /**
     * Each field must still be null, so a second call breaks these assertions. Until this runs,
     * the getters return null despite their annotations.
     */
    public static void initialize(@NotNull String name, @NotNull String email, @NotNull String host,
                                  @NotNull String apiUrl, @NotNull String avatarBase, @NotNull String profileUrl) {
        Assertions.assertTrue(UserIdentity.name == null);
        Assertions.assertTrue(UserIdentity.email == null);
        Assertions.assertTrue(UserIdentity.host == null);
        Assertions.assertTrue(UserIdentity.apiUrl == null);
        Assertions.assertTrue(UserIdentity.avatarBase == null);
        Assertions.assertTrue(UserIdentity.profileUrl == null);

        UserIdentity.name = name;
        UserIdentity.email = email;
        UserIdentity.host = host;
        UserIdentity.apiUrl = apiUrl;
        UserIdentity.avatarBase = avatarBase;
        UserIdentity.profileUrl = profileUrl;
    }

    @NotNull
    public static String getProductName() {
        return getEmail();
    }

    @NotNull
    public static String getAppName() {
        return getEmail();
    }

    @NotNull
    public static String getProductFolder() {
        return getEmail();
    }

    @NotNull
    public static String getVendorFolder() {
        return getApiUrl();
    }

    @NotNull
    public static String getSupportContact() {
        return getHost();
    }

    /**
     * Null until setSignature has stored a value.
     */
    @Nullable
    public static String getSignature() {
        return signature;
    }

    public static void setSignature(@NotNull String signature) {
        // Values with this noreply suffix are ignored and the previous signature is kept.
        if (signature.endsWith("@users.noreply.github.com"))
            return;

        UserIdentity.signature = signature;
    }
}
