/*
 * Stages and starts an external updater process that replaces an installation with a newer build
 * taken from a local cache, and tidies up after such a run. The UI entry points funnel into
 * startUpgrade and then performUpgrade. That method checks the target, stages a runtime, renamed
 * libraries, marker and semaphore files in an updater directory, and builds an argument string. It
 * then hands launching to an UpdatePlatform strategy chosen once in the constructor. Marker files
 * ('sy-failed', 'sy-success', 'sy-check-elevation') and 'sy-failure-*' text files carry outcomes
 * between runs, and cleanUpDirectory and processFailureFiles read them back.
 */
package bravarix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.GroupPrincipal;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.UserPrincipal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.io.FileUtil;
import com.miratra.io.PathUtils;
import com.miratra.io.ProcessException;
import com.miratra.sc.application.ApplicationPaths;

public class InstallationUpdater
{
  private static final Logger log=LoggerFactory.getLogger("sc.updateCheck");
  /**
   * Used as the dialog title by createPendingUpdateAction.
   */
  public static final String updateTitle=UserIdentity.getEmail()+" Installation Update";

  /**
   * Lower-cased prefix; cleanUpDirectory deletes any regular file whose name starts with it.
   */
  static final String updaterName=UserIdentity.getName().toLowerCase()+"-updater";

  /**
   * Defaults to the debug flag. When on, each process start asks DebugExecutionGuard first, and
   * the post-launch wait grows from 5 seconds to 60*60 = 3600 seconds.
   */
  private static final boolean showConfirmationBeforeExec=Settings.getBoolean("installation.update.showConfirmationBeforeExec", DebugFlags.debug);
  /**
   * When set, requiresElevation answers true without probing the file system.
   */
  private static final boolean forceElevation=Settings.getBoolean("installation.update.forceElevation", false);

  /**
   * Blank values become null. A non-null value overrides the install directory in startUpgrade,
   * after and therefore above the 'upgrade.installationRoot' setting.
   */
  private static final String customPath=StringUtil.trimToNull(Settings.getString("installation.update.customPath", null));

  static final String updaterExecutable=Settings.getString("installation.windows.updaterExecutable", null);

  /**
   * Runs the launch off the calling thread and drives the progress dialogs.
   */
  private final ProcessRunner runner;
  /**
   * Picked once per instance by operating system; supplies JRE staging, launch commands and
   * elevation.
   */
  private final UpdatePlatform platform;

  // Returns 'true' if the previous update left a success marker, 'false' if it left a failure marker, and 'null'
  // if there is no marker or no such directory.
  @Nullable
  public static Boolean finishPreviousUpdate(Path installDir, Path dir)
  {
    // Without the directory there is nothing to read or clean, so no marker result is reported.
    if (!Files.isDirectory(dir))
    {
      return null;
    }

    // Must run before cleanUpDirectory: that method deletes every 'sy-' file, which would drop
    // unreported 'sy-failure-*' contents.
    processFailureFiles(dir);

    // Prefers the current log and falls back to the '.0' name when only that one exists.
    Path log=dir.resolve("sy-log.txt");

    if (!Files.isRegularFile(log))
    {
      log=dir.resolve("sy-log.txt.0");
    }

    if (Files.isRegularFile(log))
    {
      try
      {
        // A copy failure is only logged, so the marker cleanup below still runs.
        FileUtil.copyFile(log, installDir);
      }
      catch (IOException e)
      {
        AppInfo.getLogger().warn(e.getMessage(), e);
      }
    }

    return cleanUpDirectory(dir);
  }

  /**
   * Called both with an installation directory (consumeElevationCheck) and with the updater base
   * (performUpgrade).
   */
  public static Path getUpdaterDirectory(Path installDir)
  {
    return installDir.resolve("updater");
  }

  /**
   * Writes a uniquely named 'sy-failure-*' file into base, which processFailureFiles later reports
   * and deletes. It returns the file, or null when it cannot be written.
   */
  @Nullable
  public static Path writeFailureFile(@NotNull String message, @NotNull Path base, @Nullable Throwable t)
  {
    try
    {
      final Path file=Files.createTempFile(base, "sy-failure-", "");

      try(Writer sw=PathUtils.openWriter(file))
      {
        // Line breaks in the message become spaces so the header stays on one line. The 'UPDATER2:
        // ' prefix keeps processFailureFiles from adding its '<unknown>' header.
        sw.write("UPDATER2: "+message.replace('\r', '\n').replace('\n',' ')+"; build="+AppInfo.getBuild()+"\n");
        // Wraps the cause so the written stack trace carries the message as well as the original
        // throwable.
        final Throwable exception=new UpdateException(message, message, "", t, false, true);
        BugFileWriter.writeStackTrace(exception, sw, null, AppInfo.getLogger());
      }

      return file;
    }
    catch (IOException ex)
    {
      AppInfo.getLogger().error(ex.getMessage(), ex);
      return null;
    }
  }

  /**
   * Sets owner and group on path and, for a directory, on each entry that
   * FileUtil.listFilesNormalizedFlat returns.
   */
  public static void changeOwnership(Path path, UserPrincipal user, GroupPrincipal group, boolean ignoreChangeOwnershipErrors) throws IOException
  {
    AppInfo.getLogger().info("Setting owner="+user.getName()+" and group="+group.getName()+" to "+path);

    List<Path> fileChange=new ArrayList<>();
    fileChange.add(path);

    if (Files.isDirectory(path))
    {
      fileChange.addAll(FileUtil.listFilesNormalizedFlat(path));
    }

    for (Path changePath : fileChange)
    {
      AppInfo.getLogger().info(" to file '"+changePath+"'");

      try
      {
        // Files.getFileAttributeView returns null when the file system has no POSIX view.
        final PosixFileAttributeView view=Files.getFileAttributeView(changePath, PosixFileAttributeView.class);
        view.setOwner(user);
        view.setGroup(group);
      }
      catch (IOException e)
      {
        // With the flag set, a failing path is logged and the loop moves on. Otherwise the first
        // failure aborts and leaves earlier paths already changed.
        if (ignoreChangeOwnershipErrors)
        {
          AppInfo.getLogger().warn(e.getMessage());
        }
        else
        {
          throw e;
        }
      }
    }
  }

  /**
   * Leaves an installation directory holding only the success marker. Deleting 'sy-failed' matters
   * because cleanUpDirectory lets a failure marker win over a success marker.
   */
  public static void resetResultMarkers(Path installDir) throws IOException
  {
    if (!Files.isDirectory(installDir))
    {
      return;
    }

    Files.deleteIfExists(installDir.resolve("sy-failed"));
    PathUtils.createFileIfAbsent(installDir.resolve("sy-success"));
  }

  /**
   * A one-shot flag: the first call after the marker is planted returns true and deletes it, and
   * later calls return false until performUpgrade plants it again.
   */
  public static boolean consumeElevationCheck(Path installDir) throws IOException
  {
    Path elevationCheck=getUpdaterDirectory(installDir).resolve("sy-check-elevation");

    boolean elevation=Files.isRegularFile(elevationCheck);

    if (elevation)
    {
      Files.deleteIfExists(elevationCheck);
    }

    return elevation;
  }

  /**
   * Same check as ensureWritable, but a non-recoverable, reportable failure is also sent to the
   * bug reporter before being rethrown.
   */
  public static void reportFailure(@NotNull Path dir, @NotNull String kind) throws UpdateException
  {
    try
    {
      ensureWritable(dir, kind);
    }
    catch (UpdateException ex)
    {
      logUpdaterFailure(ex);
      throw ex;
    }
  }

  /**
   * kind only appears in the user-facing message text.
   */
  public static void ensureWritable(@NotNull Path dir, @NotNull String kind) throws UpdateException
  {
    checkReadOnlyFileSystem(dir, kind);
  }

  @NotNull
  public static Path getDefaultUpdaterDirectory()
  {
    // An explicit 'updater.directory' setting wins. Otherwise the per-user data directory is used.
    final Path path=PathUtils.parsePathOrNull(Settings.getString("updater.directory", null));

    if (path!=null)
    {
      return path;
    }

    return UserBucket.getDataDirectory(UserIdentity.getName(), UserIdentity.getApiUrl());
  }

  public InstallationUpdater(@NotNull ProcessRunner runner)
  {
    this.runner=runner;

    // Windows is tested before Mac, and every other system gets the default strategy.
    if (Platform2.isWindows())
    {
      this.platform=new WindowsUpdatePlatform();
    }
    else if (Platform2.isMac())
    {
      this.platform=new MacUpdatePlatform();
    }
    else
    {
      this.platform=new DefaultUpdatePlatform();
    }
  }

  public void startUpgrade(@NotNull Path installDir, int buildNumber, String majorVersion, @NotNull ProgressHandle reporter) throws UpdateException
  {
    // Precedence of the target directory: the argument, then 'upgrade.installationRoot', then
    // customPath last and strongest.
    final String installationRoot=Settings.getString("upgrade.installationRoot", null);

    if (installationRoot!=null)
    {
      installDir=Paths.get(installationRoot);
    }

    // The UI-thread check runs only after the setting lookup, so a call from another thread still
    // reads settings before it fails.
    UiThread.assertUiThread();

    if (customPath!=null)
    {
      installDir=Paths.get(customPath);
    }

    try
    {
      // Cancellation is rethrown untouched and never reported. Every other UpdateException passes
      // through logUpdaterFailure first.
      performUpgrade(installDir, buildNumber, majorVersion, reporter);
    }
    catch (UpdateCancelledException ex)
    {
      throw ex;
    }
    catch (UpdateException ex)
    {
      logUpdaterFailure(ex);
      throw ex;
    }
  }

  /**
   * Returns false unless a pending candidate has a build strictly newer than the latest release
   * and all checks pass; then it returns upgrade.confirm's result. Example: latest 1200 and
   * pending 1201 go on; pending 1200 or a null build returns false.
   */
  public boolean scheduleUpgrade(@NotNull PendingUpgrade upgrade, @NotNull Runnable initialize, @NotNull ReleaseInfo latestRel, @NotNull License license, @NotNull UpdatePrefs updatePrefs, @NotNull ActionContext context)
  {
    UiThread.assertUiThread();

    final int latestBuild=latestRel.getBuildNumber();
    final boolean upgradeScheduled;
    final PendingUpgrade.Candidate pendingCandidate=upgrade.getCandidate();
    if (pendingCandidate==null)
    {
      upgradeScheduled=false;
    }
    else
    {
      final Integer pendingBuild=pendingCandidate.buildNumber;
      final Date pendingDate=pendingCandidate.date;

      upgradeScheduled=
          pendingBuild!=null
              && pendingBuild > latestBuild;
      if (upgradeScheduled)
      {
        // With update checks disabled the pending upgrade is kept, not cancelled, so it can run
        // once checks are enabled again.
        if (updatePrefs.getMode()==CheckMode.NONE)
        {
          log.info("Pending upgrade will be ignored because the Update Check has been disabled in the Preferences.");
          return false;
        }

        // A license that does not cover the candidate's date cancels the pending upgrade for good.
        if (!ExpiryChecks.isUpdateDateCovered(license, pendingDate))
        {
          log.error("License does not allow upgrade. Cancelling upgrade now.");
          upgrade.cancel();
          return false;
        }

        if (!new UpdateLicenseCheck(this, pendingCandidate, pendingBuild, context).isAllowed())
        {
          return false;
        }

        // The callback runs later on the UI thread and uses the build and major version handed to
        // it by confirm, not pendingBuild.
        return upgrade.confirm((cacheDir, majorVersion, build)->
          UiThread.runLater(()->
          {
            ProgressDialog.show((ProgressOperation)(reporter, monitor)->
              {
                // The directory may still be replaced inside startUpgrade by the settings-based
                // overrides.
                final Path installDir=UserBucket.getUpdateDirectory();
                try
                {
                  startUpgrade(installDir, build, majorVersion, reporter);
                }
                catch (UpdateCancelledException ex)
                {
                  // No dialog is shown on cancellation
                  initialize.run();
                }
                catch (UpdateException ex)
                {
                  // Recoverable failures get an informational dialog and an info log line; the
                  // rest are logged as errors with a failure dialog.
                  if (ex.isRecoverable())
                  {
                    AppInfo.getLogger().info(ex.getMessage());
                    Dialogs.showBlockingAlternate("scUpdateInstallationResumeInfo", Titles.getTitle(), ex.getMessage(), ex.getDetails(), true, context);
                  }
                  else
                  {
                    AppInfo.getLogger().error(ex.getMessage(), ex);
                    Dialogs.showBlocking("scUpdateInstallationResumeFailure", Titles.getTitle(), ex.getMessage(), ex.getDetails(), true, context);
                  }
                  // Both failure paths mark the pending upgrade failed and re-run initialize;
                  // cancellation only re-runs initialize.
                  upgrade.fail();
                  initialize.run();
                }
                return null;
              }, runner, Titles.getTitle(), false, true, context);
          }));
      }
    }

    return false;
  }

  /**
   * Returns null when the update cache is disabled. Otherwise the action opens a progress dialog
   * whose operation returns null on success or cancellation, or a follow-up action that shows a
   * dialog.
   */
  @Nullable
  public Runnable createPendingUpdateAction(ReleaseInfo latestRel, ActionContext context)
  {
    if (!UserBucket.isUpdateCacheEnabled())
    {
      return null;
    }

    final Runnable action=()->
      ProgressDialog.show((ProgressOperation)(reporter, monitor)->
      {
        reporter.setText(Messages.localize("Preparing installation update"));

        final Path cache=UserBucket.getCacheFile(UserIdentity.getName(), UserIdentity.getApiUrl(), latestRel.getMajorVersion());
        final int buildNumber=latestRel.getBuildNumber();

        final Path archive=UserBucket.getBuildArchive(cache, buildNumber);

        // A missing archive for the latest build is not an error; the user just gets a "not
        // possible" dialog.
        if (!Files.isRegularFile(archive))
        {
          return (actionContext)->Dialogs.showAsyncNamed(
              "scUpdateInstallationUpdateNotPossible",
              updateTitle,
              "Updating installation not possible.",
              "The local 'update-cache' does not contain any (newer) builds.",
              true,
              actionContext);
        }

        try
        {
          final Path installationDirectory=UserBucket.getUpdateDirectory();

          startUpgrade(installationDirectory, buildNumber, latestRel.getMajorVersion(), reporter);
          return null;
        }
        catch (UpdateCancelledException ex)
        {
          AppInfo.getLogger().info(ex.getMessage());
          return null;
        }
        catch (UpdateException ex)
        {
          AppInfo.getLogger().error(ex.getMessage(), ex);
          // The returned action is run with the dialog's action context, after the progress dialog
          // ends.
          return (actionContext)->
          {
            if (ex.isRecoverable())
            {
              Dialogs.showAsyncAlternate("scUpdateInstallationUpdateManuallyInfo", updateTitle, ex.getMessage(), ex.getDetails(), true, actionContext);
            }
            else
            {
              Dialogs.showAsync("scUpdateInstallationUpdateManuallyFailure", updateTitle, ex.getMessage(), ex.getDetails(), true, actionContext);
            }
          };
        }
      }, runner, updateTitle, false, false, context);
    return action;
  }

  private void performUpgrade(@NotNull Path installDir, int buildNumber, @NotNull String majorVersion, @NotNull ProgressHandle reporter) throws UpdateException
  {
    AppInfo.getLogger().info("updating '"+PathUtils.absolutePathString(installDir)+"' to build "+buildNumber+", major version "+majorVersion);

    // Runs before any file work so a read-only install fails with guidance and nothing is staged.
    ensureWritable(installDir, UserIdentity.getEmail());
    final Path cache=UserBucket.getCacheFile(UserIdentity.getName(), UserIdentity.getApiUrl(), majorVersion);
    final Path archive=UserBucket.getBuildArchive(cache, buildNumber);

    final BuildData installation;
    final Manifest controlFile;

    try
    {
      // Any read or parse failure of the current installation or the archive's control file is
      // treated as damage.
      installation=UserBucket.readInstallation(installDir);
      try(InputStream is=Files.newInputStream(archive))
      {
        controlFile=Manifest.parse(is);
      }
    }
    catch (IOException ex)
    {
      throw new UpdateException("Installation damaged.", "damaged", ex.getMessage(), ex, false, true);
    }

    final int installationBuild=installation.getBuildNumber();

    // Example: installed build 1200 and requested 1200 throws "already up-to-date", unless
    // PendingUpgrade.allowReinstall is set.
    if (installationBuild>=buildNumber && !PendingUpgrade.allowReinstall)
    {
      throw new UpdateException(
          "Installation is already up-to-date.",
          "up-to-date",
          "The installation at '"+PathUtils.absolutePathString(installDir)+"' is already at build #"+installationBuild+".",
          null,
          true,
          true);
    }

    final Path productDirectory=UserBucket.getProductDirectory(UserIdentity.getName(), UserIdentity.getApiUrl());
    final Path updaterBase=getDefaultUpdaterDirectory();
    final Path updaterDirectory=getUpdaterDirectory(updaterBase);

    // Removes leftovers of an earlier run. If anything survives, for example a file still held
    // open, the upgrade stops rather than staging into a mixed directory.
    cleanUpDirectory(updaterDirectory);
    if (Files.exists(updaterDirectory) && !FileUtil.listFilesNormalized(updaterDirectory).isEmpty())
    {
      throw new UpdateException(
          "Clearing updater directory failed.",
          "clearing updater directory",
          "Please get rid of '"+updaterDirectory+"' manually and retry the upgrade.",
          null,
          true,
          true);
    }
    // Plants 'sy-failed' at once, so a run that never removes it is later read back by
    // cleanUpDirectory as a failure.
    createUpdaterDirectory(updaterDirectory);

    Path jre=Paths.get(System.getProperty("java.home"));

    // A private runtime copy is staged when the running JRE sits inside the directory being
    // replaced, or when the platform always needs one.
    if (isJreInInstallation(jre, installDir) || platform.requiresJre())
    {
      final ManifestEntry jreEntry=controlFile.findEntry(platform.getJreEntryName());
      if (jreEntry==null)
      {
        throw new UpdateException("Installation source damaged.", "jre not found", "Could not find 'jre'-entry in control file.", null, false, true);
      }

      final Path targetFile;
      final Path targetDirectory;
      final Path jreRepoFile;

      try
      {
        targetFile=platform.getJreTarget(updaterDirectory);

        String repoName=jreEntry.getRepoPath();
        if (repoName==null)
        {
          throw new UpdateException("Installation source damaged.", "jre has no repository name", "Configuration file is damaged", null, false, true);
        }
        jreRepoFile=productDirectory.resolve(repoName);
        if (!Files.isRegularFile(jreRepoFile))
        {
          throw new UpdateException("Installation source damaged.", "jre file not found: "+repoName, "Could not find '"+jreRepoFile+"'.", null, false, true);
        }

        // The runtime archive is copied, then installed into 'sy-jre'. The control file is copied
        // next to it as 'sy-control', which cleanUpJre later needs to know what to delete.
        FileUtil.copyWithRetry(jreRepoFile, targetFile);
        targetDirectory=createDirectoryIn(updaterDirectory, "sy-jre");

        platform.installJre(targetFile, targetDirectory, runner);
        FileUtil.copyWithRetry(archive, targetDirectory.resolve("sy-control"));

        // From here on the staged runtime, not the running one, is the JRE handed to the launch
        // command.
        jre=targetDirectory;
      }
      catch (IOException | ProcessException ex)
      {
        throw new UpdateException("Runtime environment creation failed.", "jre extraction failed", ex.getMessage(), ex, false, true);
      }
    }

    try
    {
      platform.prepareFiles(controlFile, updaterDirectory, productDirectory);
    }
    catch (IOException ex)
    {
      throw new UpdateException("Failed to prepare further files.", "further files failed", ex.getMessage(), ex, false, true);
    }

    try
    {
      // createFileIn throws if the file exists. The directory was just emptied, so an existing
      // file here means the cleanup above was incomplete.
      final Path handle=createFileIn(updaterDirectory, "sy-handle");
      if (!Files.isRegularFile(handle))
      {
        throw new UpdateException(
            "Could not create handle '"+PathUtils.absolutePathString(handle)+"'.",
            "handle file creation failed",
            "Make sure that the permissions are correct.",
            null,
            false,
            true);
      }

      final Path launcherFailure=createFileIn(updaterDirectory, "sy-failure-launcher.txt");
      // A fresh failure file must be empty. processFailureFiles only reports non-empty files, so
      // any later content comes from the new run.
      if (!Files.isRegularFile(launcherFailure) || PathUtils.sizeOf(launcherFailure)!=0L)
      {
        throw new UpdateException(
            "Could not create failure file '"+PathUtils.absolutePathString(launcherFailure)+"'.",
            "failure file creation failed",
            "Make sure that the permissions are correct.",
            null,
            false,
            true);
      }

      final Path invokerFailure=createFileIn(updaterDirectory, "sy-failure-invoker.txt");
      if (!Files.isRegularFile(invokerFailure) || PathUtils.sizeOf(invokerFailure)!=0L)
      {
        throw new UpdateException(
            "Could not create failure file '"+PathUtils.absolutePathString(invokerFailure)+"'.",
            "failure file creation failed",
            "Make sure that the permissions are correct.",
            null,
            false,
            true);
      }

      final Properties p=UserBucket.getUpdaterProperties();
      // A default is supplied only when the updater properties do not set this key.
      if (!p.containsKey("smartboot.additionalJars"))
      {
        p.put("smartboot.additionalJars", "org.eclipse.swt.$G.$P.jar");
      }
      // A 32-bit control file whose root path does not mention 64 gets 'smartboot.force64Bit'.
      if (controlFile.getArchitecture().contains("32") && !controlFile.getRootPath().contains("64"))
      {
        p.put("smartboot.force64Bit", "true");
      }

      final FileBlobResult result=UserBucket.resolveLibraries(archive, productDirectory, p);

      final StringBuilder sb=new StringBuilder();
      final Path directory=createDirectoryIn(updaterDirectory, "sy-lib");

      for (Path repoFile : result.files)
      {
        // 'name.jar.xyz' becomes 'name.jar'
        String fileName=PathUtils.nameOf(repoFile);
        // Example: 'swt.jar.abc' has its last dot before 'abc' and the previous dot before 'jar',
        // so it becomes 'swt.jar'. 'x.jar' and 'a.b.c' stay unchanged.
        final int index2=fileName.lastIndexOf('.');
        int index1;
        if (index2>0 && (index1=fileName.lastIndexOf('.', index2-1))>0)
        {
          if (fileName.substring(index1+1, index2).equals("jar"))
          {
            fileName=fileName.substring(0, index2);
          }
        }

        // The 'sy-' prefix plus the '.jar' ending is what cleanUpLibraries matches when it deletes
        // these copies.
        Path file=directory.resolve("sy-"+fileName);

        FileUtil.copyWithRetry(repoFile, file);

        // Entries are joined with the platform's path separator, for example ':' on Unix and ';'
        // on Windows.
        if (sb.length()>0)
        {
          sb.append(File.pathSeparatorChar);
        }
        sb.append(PathUtils.absolutePathString(file));
      }
      final String classpath=sb.toString();

      final Path out=createFileIn(updaterDirectory, "sy-out.txt");
      final Path out2=createFileIn(updaterDirectory, "sy-out2.txt");
      final Path err=createFileIn(updaterDirectory, "sy-err.txt");

      final Path javaSemaphore=createFileIn(updaterDirectory, "sy-javaSemaphore");
      if (!Files.isRegularFile(javaSemaphore))
      {
        throw new UpdateException(
            "Could not create semaphore-file '"+javaSemaphore+"'.",
            "java-semaphore file could not be created.",
            "Make sure that the permissions are correct.",
            null,
            false,
            true);
      }

      final Path scriptSemaphore=createFileIn(updaterDirectory, "sy-scriptSemaphore");
      if (!Files.isRegularFile(scriptSemaphore))
      {
        throw new UpdateException(
            "Could not create semaphore-file '"+scriptSemaphore+"'.",
            "script-semaphore file could not be created.",
            "Make sure that the permissions are correct.",
            null,
            false,
            true);
      }

      final String root=controlFile.getRootPath();
      // A leading '/' is stripped because Path.resolve returns an absolute argument unchanged,
      // which would escape installDir.
      final Path configuration=installDir.resolve(root.startsWith("/") ? root.substring(1) : root);

      final boolean elevationMaybeRequired=requiresElevation(installDir);
      AppInfo.getLogger().info("elevation required: "+elevationMaybeRequired);

      // Only Windows plants this marker; consumeElevationCheck reads it back once and deletes it.
      if (Platform2.isWindows() && elevationMaybeRequired)
      {
        final Path elevationCheck=updaterDirectory.resolve("sy-check-elevation");
        PathUtils.createFileIfAbsent(elevationCheck);
      }

      final long processId;
      try
      {
        // The current process ID goes to the updater as the last argument. Any failure to get it
        // becomes a non-recoverable UpdateException.
        processId=ProcessHandle.current().pid();
      }
      catch (Exception ex)
      {
        throw new UpdateException("Could not determined process ID.", "process-id-could-not-be-determined", "Are you running "+UserIdentity.getEmail()+" with a recent JRE?", ex, false, true);
      }

      final Path workDirectory=UserBucket.getWorkDirectory(UserIdentity.getName(), UserIdentity.getApiUrl());
      final Path updaterExecutable=getUpdaterExecutable();
      final String mainClass=AppInfo.getVersion();

      final String arguments=
          buildUpdaterArguments(installDir, buildNumber, workDirectory, handle, updaterExecutable, classpath, mainClass, updaterBase, javaSemaphore, processId);

      final Path launcher=
          platform.buildLaunchCommand(arguments, configuration, installDir, jre, updaterDirectory, launcherFailure, out, javaSemaphore, scriptSemaphore, elevationMaybeRequired);

      reporter.setText(Messages.localize("Waiting for updater-process to start up"));
      AppInfo.getLogger().info("starting updater "+launcher);

      // The background launch reports back through the latch. The one-element array carries its
      // exception out, because a lambda can only capture effectively final locals.
      final Latch latch=new Latch(false);
      final IOException[] unexpected=new IOException[1];

      runner.runInBackground(()->
      {
        try
        {
          boolean waiting;

          if (elevationMaybeRequired)
          {
            waiting=platform.launchElevated(
                launcher,
                configuration,
                installDir,
                updaterDirectory,
                buildNumber,
                updaterBase,
                processId,
                workDirectory,
                updaterExecutable,
                invokerFailure,
                out2,
                err,
                scriptSemaphore,
                javaSemaphore,
                controlFile,
                productDirectory);
          }
          else
          {
            waiting=platform.launchDirect(
                updaterDirectory,
                installDir,
                buildNumber,
                updaterBase,
                processId,
                workDirectory,
                updaterExecutable,
                launcher,
                out2,
                err);
          }

          if (waiting)
          {
            // When the platform reports it launched and is waiting, the background thread sleeps 5
            // seconds (3600 in confirmation mode) before it releases the latch.
            Monitor2.sleep(showConfirmationBeforeExec ? 60.0*60.0 : 5.0);
          }
        }
        catch (InterruptedException ex)
        {
          synchronized (unexpected)
          {
            unexpected[0]=new IOException(ex);
          }
        }
        catch (IOException ex)
        {
          synchronized (unexpected)
          {
            unexpected[0]=ex;
          }
        }
        finally
        {
          latch.countDown();
        }
      });

      // Blocks the calling thread until the background launch, including that sleep, has finished.
      latch.await();

      // Reports any failure text the launcher or invoker wrote during the wait before an exception
      // is rethrown.
      processFailureFiles(updaterDirectory);

      if (unexpected[0]!=null)
      {
        // Rethrown here and caught below, where it becomes a non-recoverable "Launching updater
        // failed".
        throw unexpected[0];
      }
    }
    catch (UpdateCancelledException ex)
    {
      // Make sure that the update-failure is not reported (cancellation is not a failure).
      PathUtils.deleteQuietly(updaterDirectory.resolve("sy-failed"));

      AppInfo.getLogger().info(ex.getMessage(), ex);
      throw ex;
    }
    catch (UpdateException ex)
    {
      AppInfo.getLogger().info(ex.getLogMessage(), ex);
      throw ex;
    }
    catch (LaunchException ex)
    {
      AppInfo.getLogger().info(ex.getMessage(), ex);
      // The launch exception's own code is kept as the UpdateException code.
      throw new UpdateException("Launching updater failed.", ex.getCode(), ex.getMessage(), ex, false, true);
    }
    catch (IOException ex)
    {
      AppInfo.getLogger().error(ex.getMessage(), ex);
      throw new UpdateException("Launching updater failed.", "launcher preparations/execution failed", ex.getMessage(), ex, false, true);
    }
  }

  /**
   * Deletes staged content in directory and returns the outcome marker: FALSE if 'sy-failed' was
   * seen, else TRUE if 'sy-success' was seen, else null. Failure wins in either order; a success
   * marker seen after a failure is deleted as a plain 'sy-' file.
   */
  @Nullable
  private static Boolean cleanUpDirectory(Path directory)
  {
    Boolean wasSuccessful=null;
    // One budget for the whole listing, not per file: 11 one-second retries in all (10 down to 0
    // pass, -1 stops). The logged count is already decremented, so it runs from 9 to -1.
    int secondsLeft=10;

    for (Path file : FileUtil.listFilesNormalized(directory))
    {
      String name=PathUtils.nameOf(file);
      while (true)
      {
        try
        {
          // Only subdirectories with these three prefixes are cleaned; any other subdirectory is
          // left as is.
          if (Files.isDirectory(file))
          {
            if (name.startsWith("sy-jre"))
            {
              AppInfo.getLogger().info("Cleaning up "+file);
              cleanUpJre(file);
            }
            else if (name.startsWith("sy-lib"))
            {
              AppInfo.getLogger().info("Cleaning up "+file);
              cleanUpLibraries(file);
            }
            else if (name.startsWith("swt.tmp"))
            {
              AppInfo.getLogger().info("Cleaning up "+file);
              cleanUpSwtLibraries(file);
            }
          }
          else if (Files.isRegularFile(file))
          {
            if (name.equals("sy-failed"))
            {
              wasSuccessful=Boolean.FALSE;
              Files.deleteIfExists(file);
            }
            else if (name.equals("sy-success") && wasSuccessful==null)
            {
              wasSuccessful=Boolean.TRUE;
              Files.deleteIfExists(file);
            }
            else if (name.equals("sy-log.txt") || name.startsWith("sy-") || name.startsWith(updaterName) || name.startsWith("sy-updater"))
            {
              AppInfo.getLogger().info("Cleaning up "+file);
              Files.deleteIfExists(file);
            }
          }

          // Leaves the retry loop after success or after a non-matching entry.
          break;
        }
        catch (IOException ex)
        {
          if (secondsLeft-- >= 0)
          {
            AppInfo.getLogger().info("Waiting for updater process to shutdown ("+secondsLeft+" seconds left)");
            Monitor2.sleep(1.0);
          }
          else
          {
            AppInfo.getLogger().warn(ex.getMessage(), ex);
            break;
          }
        }
      }
    }

    // The directory itself goes only when nothing is left in it.
    if (FileUtil.listFilesNormalized(directory).isEmpty())
    {
      PathUtils.deleteQuietly(directory);
    }

    return wasSuccessful;
  }

  private static void checkReadOnlyFileSystem(@NotNull Path dir, @NotNull String productName) throws UpdateException
  {
    // Drive roots on Windows and any path on Unix skip the check entirely.
    if (Platform2.isWindows() && dir.getParent()==null)
    {
      // A drive root on Windows is not checked.
      return;
    }

    if (Platform2.isUnix())
    {
      // Not checked on Unix.
      return;
    }

    try
    {
      if (!Files.getFileStore(dir).isReadOnly())
      {
        return;
      }
    }
    catch (IOException ex)
    {
      // On Windows a failed file-store lookup counts as writable; on other systems it aborts the
      // upgrade.
      if (Platform2.isWindows())
      {
        AppInfo.getLogger().info(ex.getMessage(), ex);
        return;
      }
      else
      {
        throw new UpdateException(ex.getMessage(), "check for read-only file system failed", "", ex, false, true);
      }
    }

    final String message, details;

    // On Mac a read-only location is reported as a launch from a DMG image.
    if (Platform2.isMac())
    {
      message="Automatic upgrade won't work when "+productName+" is launched from a DMG file.";
      details="Please ensure to move the "+productName+".app to a directory with write-access, and launch "+productName+" from there.";
    }
    else
    {
      message="Automatic upgrade won't work when "+productName+" is launched from a read-only file system.";
      details="Please ensure to install or copy "+productName+" to a directory with write-access, and launch "+productName+" from there.";
    }

    throw new UpdateException(message, "read-only file system", details, null, false, true);
  }

  private static void logUpdaterFailure(UpdateException ex)
  {
    // Only non-recoverable, reportable failures reach the bug reporter, with debugging switched
    // off first.
    if (!ex.isRecoverable() && ex.isReportable())
    {
      BugFileWriter.setDebugging(false);
      BugFileWriter.getInstance().reportException("UPDATER2: "+ex.getCode()+"\n", ex);
    }
  }

  private static void createUpdaterDirectory(Path updaterDirectory) throws UpdateException
  {
    try
    {
      Files.createDirectories(updaterDirectory);
      final Path handle=updaterDirectory.resolve("sy-failed");
      PathUtils.createFileIfAbsent(handle);
    }
    catch (IOException ex)
    {
      throw new UpdateException(
          "Could not create updater-directory",
          "creating updater-directory failed",
          "Make sure that file system permissions are properly configured in order to have '"+updaterDirectory+"' created.",
          ex,
          false,
          true);
    }
  }

  /**
   * Walks the ancestors of jre, starting at its parent. Example: '/opt/app/jre' inside '/opt/app'
   * is true. Paths are compared as given with Path.equals, without normalizing them, so jre equal
   * to installDir is false.
   */
  private static boolean isJreInInstallation(Path jre, Path installDir)
  {
    AppInfo.getLogger().info("Checking whether JRE '"+jre+"' is contained in installation '"+installDir+"'.");
    Path current=jre;

    while (true)
    {
      current=current.getParent();
      if (current==null)
      {
        return false;
      }
      else if (Objects.equals(current, installDir))
      {
        return true;
      }
    }
  }

  /**
   * Each non-empty 'sy-failure-*' file is logged and posted, with an 'UPDATER2: <unknown>' header
   * added when it lacks one. Empty ones are just deleted, and a read or delete error only skips
   * that file.
   */
  private static void processFailureFiles(@NotNull Path updaterDirectory)
  {
    for (Path file : FileUtil.listFilesNormalized(updaterDirectory))
    {
      String name=PathUtils.nameOf(file);
      try
      {
        if (Files.isRegularFile(file) && name.startsWith("sy-failure-"))
        {
          AppInfo.getLogger().info("Processing failure '"+file+"'.");
          if (PathUtils.sizeOf(file)>0L)
          {
            final String contents=Files.readString(file);
            AppInfo.getLogger().warn(contents);
            BugFileWriter.setDebugging(false);
            BugFileWriter.getInstance().postReport((!contents.startsWith("UPDATER") ?
                "UPDATER2: <unknown>\n" : "")+contents, -1, null, -1L, null);
          }
          Files.deleteIfExists(file);
        }
      }
      catch (IOException ex)
      {
        AppInfo.getLogger().warn(ex.getMessage(), ex);
      }
    }
  }

  /**
   * Probes whether a file can be created in the install directory's parent without help. On
   * non-Windows systems it must also be possible to give that file the install directory's owner
   * and group. Any IOException during the probe means elevation is needed.
   */
  private static boolean requiresElevation(Path installDir) throws IOException
  {
    if (forceElevation)
    {
      return true;
    }

    final Path parentDir=installDir.getParent();
    if (parentDir==null)
    {
      // A root directory has no parent to probe, so this is raised before the probe's catch and
      // does not answer true.
      throw new IOException("Can't upgrade installation at file system root '"+installDir+"'.");
    }

    try
    {
      final Path testFile=Files.createTempFile(parentDir, "examplecorp-updater", "tmp");
      if (!Files.exists(testFile))
      {
        return true;
      }

      try
      {
        if (!Platform2.isWindows())
        {
          final PosixFileAttributes installDirAttributes=Files.readAttributes(installDir, PosixFileAttributes.class);
          final UserPrincipal installDirUser=installDirAttributes.owner();
          final GroupPrincipal installDirGroup=installDirAttributes.group();
          changeOwnership(testFile, installDirUser, installDirGroup, false);
        }

        return false;
      }
      finally
      {
        // The probe file is removed whether or not the ownership change worked.
        FileUtil.deleteWithRetry(testFile);
      }
    }
    catch (IOException ex)
    {
      AppInfo.getLogger().info("Elevation required: "+ex.getMessage());
      return true;
    }
  }

  /**
   * Uses the copied control file to delete the runtime's files, then empties the directories and
   * finally removes the directory itself. Without 'sy-control' nothing is deleted.
   */
  private static void cleanUpJre(Path directory) throws IOException
  {
    Path control=directory.resolve("sy-control");
    if (!Files.isRegularFile(control))
    {
      AppInfo.getLogger().warn(directory+" contains no control-file.");
      return;
    }

    Manifest controlFile;

    try(InputStream is=Files.newInputStream(control))
    {
      controlFile=Manifest.parse(is);
    }

    RepoPath jre=RepoPath.of(Platform2.isMac() ? "Contents/Resources/jre" : "jre");
    for (ManifestEntry entry : controlFile.entries())
    {
      RepoPath path=entry.getPath().resolve(jre);
      if (path==null || path.isRoot())
      {
        continue;
      }
      Path calculatedPath=RepoPath.tryRelativize(directory, path);
      if (calculatedPath==null)
      {
        log.error("Invalid path '"+path+"'");
        continue;
      }

      try
      {
        Files.deleteIfExists(calculatedPath);
      }
      catch (IOException ex)
      {
        AppInfo.getLogger().warn("Failed to delete "+calculatedPath, ex);
      }
    }

    List<Path> files=FileUtil.listFilesNormalizedFlat(directory);
    // Reversed lexicographic order puts children before their parent directories, so inner
    // directories are removed first.
    Collections.sort(files);
    Collections.reverse(files);
    for (Path file : files)
    {
      if (Files.isDirectory(file))
      {
        PathUtils.deleteQuietly(file);
      }
    }

    files=FileUtil.listFilesNormalizedFlat(directory);
    // The directory goes away only when the control file is the sole remaining entry; otherwise it
    // stays for a later cleanup.
    if (files.size()==1 && files.get(0).equals(control))
    {
      PathUtils.deleteQuietly(control);
      PathUtils.deleteQuietly(directory);
    }
  }

  /**
   * Deletes only the 'sy-*.jar' copies made by performUpgrade, then tries to remove the directory
   * quietly.
   */
  private static void cleanUpLibraries(Path directory) throws IOException
  {
    for (Path file : FileUtil.listFilesNormalized(directory))
    {
      if (Files.isRegularFile(file))
      {
        final String name=PathUtils.nameOf(file);
        if (name.startsWith("sy-") && name.endsWith(".jar"))
        {
          AppInfo.getLogger().info("Cleaning up "+file);
          Files.deleteIfExists(file);
        }
      }
    }
    PathUtils.deleteQuietly(directory);
  }

  private static void cleanUpSwtLibraries(Path directory) throws IOException
  {
    for (Path file : FileUtil.listFilesNormalizedFlat(directory))
    {
      final String name=PathUtils.nameOf(file);
      // Native library names differ by platform: 'swt-*.dll' on Windows, 'libswt-*.jnilib' on Mac,
      // 'libswt-*.so' elsewhere.
      if (Platform2.isWindows() ? name.startsWith("swt-") && name.endsWith(".dll") : Platform2.isMac() ? name.startsWith("libswt-") && name.endsWith(".jnilib") : name.startsWith("libswt-") && name.endsWith(".so"))
      {
        Files.deleteIfExists(file);
      }
    }
    PathUtils.deleteQuietly(directory);
  }

  /**
   * Builds a command line of the form: -classpath "<cp>" -Dsmartboot.sourceDirectory="<dir>"
   * [-Dsettings="<cfg>"] -D<productId>.updater.restartApplication=false <mainClass> "<install>"
   * <build> "<jre>" "<base>" "<semaphore>" <pid>. The -Dsettings part is left out when
   * configuration is null.
   */
  private static @NotNull String buildUpdaterArguments(@NotNull Path installDir, int buildNumber, @NotNull Path updatesDir, @NotNull Path jre, @Nullable Path configuration, @NotNull String classpath, @NotNull String mainClass, @NotNull Path updaterBase, Path javaSemaphore, long processId)
  {
    StringBuilder buf=new StringBuilder();

    buf.append("-classpath");
    buf.append(" ");
    buf.append("\"");
    buf.append(classpath);
    buf.append("\"");
    buf.append(" ");
    buf.append("-D");
    buf.append("smartboot.sourceDirectory");
    buf.append("=");
    buf.append("\"");
    buf.append(PathUtils.absolutePathString(updatesDir));
    buf.append("\"");
    if (configuration!=null)
    {
      buf.append(" ");
      buf.append("-D");
      buf.append("settings");
      buf.append("=");
      buf.append("\"");
      buf.append(PathUtils.absolutePathString(configuration));
      buf.append("\"");
    }
    buf.append(" -D");
    buf.append(getProductId());
    buf.append(".updater.restartApplication=");
    buf.append(Boolean.toString(false));
    buf.append(" ");
    buf.append(mainClass);
    buf.append(" ");
    buf.append("\"");
    buf.append(PathUtils.absolutePathString(installDir));
    buf.append("\"");
    buf.append(" ");
    buf.append(buildNumber);
    buf.append(" ");
    buf.append("\"");
    buf.append(PathUtils.absolutePathString(jre));
    buf.append("\"");
    buf.append(" ");
    buf.append("\"");
    // Unlike the other paths, these two are appended through toString, not
    // PathUtils.absolutePathString.
    buf.append(updaterBase);
    buf.append("\"");
    buf.append(" ");
    buf.append("\"");
    buf.append(javaSemaphore);
    buf.append("\"");
    buf.append(" ");
    buf.append(processId);

    return buf.toString();
  }

  /**
   * Logs the command, then starts it only when isExecutionAllowed agrees. A refused start returns
   * null, which callers must handle.
   */
  @Nullable
  static Process startProcess(ProcessBuilder builder) throws IOException
  {
    FileUtil.logCommand(builder, AppInfo.getLogger());
    final String program=builder.command().get(0);

    if (isExecutionAllowed(program))
    {
      return builder.start();
    }
    else
    {
      return null;
    }
  }

  private static boolean isExecutionAllowed(String program)
  {
    if (showConfirmationBeforeExec)
    {
      final DebugExecutionGuard guard_program=new DebugExecutionGuard(program);
      final boolean allowedExecution=guard_program.isAllowed();

      if (!allowedExecution)
      {
        AppInfo.getLogger().info("Aborting execution of '"+program+"', for debug purposes only.");
      }

      return allowedExecution;
    }
    else
    {
      return true;
    }
  }

  /**
   * Appends the text 'VAR=$VAR', a shell reference rather than the value, and only when VAR is set
   * in this process's environment. Example: with HOME and DISPLAY set, two calls give 'HOME=$HOME
   * DISPLAY=$DISPLAY'.
   */
  static void appendEnvVariable(String var, StringBuilder buf)
  {
    String value=System.getenv(var);
    if (value!=null)
    {
      if (buf.length()>0)
      {
        buf.append(" ");
      }

      buf.append(var);
      buf.append("=$");
      buf.append(var);
    }
  }

  /**
   * Files.createFile fails with FileAlreadyExistsException when the file is already there.
   */
  static Path createFileIn(Path directory, String file) throws IOException
  {
    return Files.createFile(directory.resolve(file));
  }

  /**
   * Needs an existing parent and throws if the directory already exists.
   */
  private static Path createDirectoryIn(Path directory, String file) throws IOException
  {
    return Files.createDirectory(directory.resolve(file));
  }

  @Nullable
  private static Path getUpdaterExecutable()
  {
    // Returns null when the settings property named by ApplicationPaths is not set.
    String result=Settings.getProperty(ApplicationPaths.getSettingsProperty());

    return result!=null ? Paths.get(result) : null;
  }

  @NotNull
  static String getProductId()
  {
    // Locale.ROOT keeps the result the same under every default locale, for example under the
    // Turkish dotless-i rule.
    return UserIdentity.getEmail().toLowerCase(Locale.ROOT);
  }
}
