/*
 * Release metadata on top of AppBuildInfo: a version declared non-null, plus an optional release
 * date and display name.
 */
package bravarix;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ReleaseInfo extends AppBuildInfo {
    
    @Nullable
    Date getReleaseDate();

    @Nullable
    String getDisplayName();

    @NotNull
    String getVersion();
}
