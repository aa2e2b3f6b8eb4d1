package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Lets a downloaded build be installed only while the licence file in the settings folder covers the
 * build's date; else says so and leaves the build waiting.
 */
final class UpdateLicenseCheck {
  private static final Logger LOG = LoggerFactory.getLogger("sc.updateCheck");

  private final PendingUpgrade.Candidate candidate;
  private final int build;
  private final ActionContext context;

  UpdateLicenseCheck(@NotNull InstallationUpdater updater, @NotNull PendingUpgrade.Candidate candidate, int build, @NotNull ActionContext context) {
    this.candidate = candidate;
    this.build = build;
    this.context = context;
  }

  public boolean isAllowed() {
    final LicenseInfo info = LicenseInfo.create(UserBucket.getDataDirectory(UserIdentity.getName(), UserIdentity.getApiUrl()), "license", LicenseProvider.NONE);
    info.setDirectory(UserBucket.getDataDirectory(UserIdentity.getName(), UserIdentity.getApiUrl()));
    info.loadLicense();
    if (info.isLicensed() && ExpiryChecks.isUpdateDateCovered(info.getLicense(), candidate.date)) {
      return true;
    }
    LOG.info("The licence does not cover build " + build + "; it is not installed.");
    Dialogs.showAsync(InstallationUpdater.updateTitle, "Build " + build + " can't be installed.", "Your licence does not cover this build.", null, false, context);
    return false;
  }
}
