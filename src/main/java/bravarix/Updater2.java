/*
 * Swaps an installation for a newer build from the local update cache, as a progress task that
 * ends the JVM once it is done. performUpdate runs the phases in order. It checks the cache and
 * manifest and picks sibling '.new' and '~backup' directory names. It then classifies the current
 * files against the previous update's checksums (collectChanges), builds, checksums and verifies
 * the new tree, renames old to backup and new into place (moveWithRetry), prunes the backup
 * (deleteObsolete) and may relaunch. writeChecksums emits the file that collectChanges parses on
 * the next update: one 'checksum TAB relative path' line per file.
 */
package bravarix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import com.miratra.io.FileUtil;
import com.miratra.io.PathUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Replaces the installation by the new version from the local update cache.
 */
final class Updater2 implements ProgressTask {

	static final Logger log = LoggerFactory.getLogger("smartgit.updater");

	/**
	 * Formats the current time to minute precision (yyyyMMddHHmm) for the backup directory suffix,
	 * so two runs within one minute would pick the same backup name.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
	/**
	 * True only on Windows with the updater.restartApplication setting enabled, defaulting to
	 * false; it gates both the relaunch in step 4 and the final pause.
	 */
	private static final boolean restartApplication = Platform2.isWindows()
		&& Settings.getBoolean("updater.restartApplication", false);

	private final Path installDir;
	/**
	 * Build number whose archive in the user cache supplies the manifest read at the start of
	 * performUpdate.
	 */
	private final int version;
	/**
	 * Consulted for readiness before the old installation is renamed, and for the one path that
	 * collectChanges leaves out of every list.
	 */
	private final InstanceLock checker;
	private final Path updaterDir;
	private final UpdateUi ui;
	private final ProcessRunner processMonitor;
	/**
	 * Only shown to the user in failure messages as the place to look for details; nothing here
	 * writes to it.
	 */
	private final Path reportPath;

	/**
	 * Only stores the collaborators; all work happens in run.
	 */
	public Updater2(
		@NotNull Path installDir,
		int version,
		@NotNull InstanceLock checker,
		@NotNull Path reportPath,
		@NotNull Path updaterDir,
		@NotNull UpdateUi ui,
		@NotNull ProcessRunner processMonitor
	) {
		this.installDir = installDir;
		this.version = version;
		this.checker = checker;
		this.updaterDir = updaterDir;
		this.ui = ui;
		this.processMonitor = processMonitor;
		this.reportPath = reportPath;
	}

	/**
	 * Runs the whole update and then terminates the JVM with status 0 whatever happened, so an
	 * update that stopped early is signalled through the failure file and the UI rather than the
	 * exit code. AlreadyDoneException, raised by the cancellation poll in collectChanges, is
	 * logged as a cancel; any other throwable gets a failure file carrying its stack trace.
	 */
	@Override
	@NotNull
	public UiAction run(
		@NotNull ProgressHandle progressMonitor,
		@NotNull FlagState cancellation
	) {
		try {
			performUpdate(progressMonitor, cancellation);
		} catch (AlreadyDoneException cancel) {
			log.info("Updating cancelled.");
		} catch (Throwable t) {
			log.error(t.getMessage(), t);
			InstallationUpdater.writeFailureFile(
				"internal error: " + Arrays.toString(t.getStackTrace()),
				updaterDir,
				t
			);
		}

		System.exit(0);

		// System.exit does not return normally, so this line is only there to satisfy the
		// compiler.
		return null;
	}

	/**
	 * Walks the update phases in order. A phase that fails writes a failure file, tells the user
	 * via ui.fail and returns. Failures before the two renames leave the live installation
	 * untouched. Progress is split into slices of the 100-step monitor: 1 to 30 scanning, 30 to 60
	 * building, 60 to 90 verifying, 90 to 100 cleanup.
	 */
	private void performUpdate(
		@NotNull ProgressHandle progressMonitor,
		@NotNull FlagState cancellation
	) throws AlreadyDoneException {
		log.info("Starting update.");

		ui.start();

		// Checked before anything else is read, since temporary archive copies and failure files
		// all go into this directory.
		if (!Files.isDirectory(updaterDir)) {
			log.error("Updater directory '" + updaterDir + "' does not exist.");
			InstallationUpdater.writeFailureFile("updater directory does not exist", updaterDir, null);
			ui.fail("The updater-directory couldn't be prepared.",
				"Please download a fresh " + UserIdentity.getProductName() + " bundle from the website.");
			return;
		}

		Manifest manifest;
		Path bucketDir;
		try {
			// The manifest comes from the archive for this.version inside the cache file keyed by
			// user name, API URL and the running major version; bucketDir is where the manifest's
			// repo files are then looked up.
			try (InputStream inputStream = Files.newInputStream(
				UserBucket.getBuildArchive(UserBucket.getCacheFile(UserIdentity.getName(), UserIdentity.getApiUrl(), BuildInfo.getInstance().getMajorVersion()), version))) {
				manifest = Manifest.parse(inputStream);
			}
			bucketDir = UserBucket.getProductDirectory(UserIdentity.getName(), UserIdentity.getApiUrl());
			// Does nothing for the directory confirmed above, but shares this IOException handler.
			Files.createDirectories(updaterDir);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			InstallationUpdater.writeFailureFile("local update cache damaged", updaterDir, e);
			ui.fail("Local update cache damaged.",
				"Please download a fresh " + UserIdentity.getProductName() + " bundle from the website.");
			return;
		}

		// Verify that all required files from the new version are present.
		final List<ManifestEntry> manifestEntries = new ArrayList<>();
		// unextractableArchives collects every archive path seen so far, unextractedArchives only
		// those treated as absent. Because both sets fill as the loop goes, an archive entry must
		// come before its contained entries in the manifest for the parent walk below to find it.
		final Set<RepoPath> unextractedArchives = new HashSet<>();
		final Set<RepoPath> unextractableArchives = new HashSet<>();
		for (final ManifestEntry entry : manifest.entries()) {
			final EntryKind kind = entry.getKind();
			if (kind == EntryKind.ARCHIVE) {
				final RepoPath repoPath = entry.getPath();
				unextractableArchives.add(repoPath);

				try {
					// On Windows an archive counts as unextracted when its directory is missing
					// from the current installation, or when resolving that path fails. Such an
					// archive and every entry beneath it stay out of manifestEntries, so they are
					// neither extracted, written to the checksums file nor verified.
					if (Platform2.isWindows() && !Files.isDirectory(RepoPath.realPathIn(installDir, repoPath))) {
						unextractedArchives.add(repoPath);
						continue;
					}
				} catch (IOException e) {
					log.error(e.getMessage(), e);

					unextractedArchives.add(repoPath);
					continue;
				}
			} else if (kind == EntryKind.ARCHIVE_EXECUTABLE || kind == EntryKind.ARCHIVE_FILE || kind == EntryKind.ARCHIVE_LINK) {
				// Entry inside an archive.
				final RepoPath path = entry.getPath();

				// Find potential archive.
				boolean archiveUnextracted = false;
				// Walks up from the entry itself. Example: for a/b.zip/c/d.txt it tests
				// a/b.zip/c/d.txt, then a/b.zip/c, then a/b.zip, and stops there if a/b.zip is a
				// listed archive. The unextracted test runs before the break, so the archive
				// itself counts.
				RepoPath currentPath = path;
				while (!currentPath.isRoot()) {
					if (unextractedArchives.contains(currentPath)) {
						archiveUnextracted = true;
					}
					if (unextractableArchives.contains(currentPath)) {
						break;
					}

					currentPath = currentPath.requireParent();
				}

				// Reaching the root means no enclosing archive was listed earlier in the manifest,
				// which is treated as a damaged cache.
				if (currentPath.isRoot()) {
					log.error("No archive found for " + entry.getPath() + "'.");
					InstallationUpdater.writeFailureFile("no archive found for " + entry.getPath(), updaterDir, null);
					ui.fail("Local update cache damaged.",
						"Please download a fresh " + UserIdentity.getProductName() + " bundle from the website.");
					return;
				}

				if (archiveUnextracted) {
					// Skip entries in an unextracted archive file.
					continue;
				}
			}

			manifestEntries.add(entry);

			// Entries without a repo path have no own file in the bucket to check;
			// buildInstallation asserts that only archive-contained kinds lack one.
			final String repoPath = entry.getRepoPath();
			if (repoPath == null) {
				continue;
			}

			// Every kept entry with a repo path must exist as a regular file in the bucket before
			// anything is built.
			final Path bucketFile = bucketDir.resolve(repoPath);
			if (!Files.isRegularFile(bucketFile)) {
				log.error(bucketFile + " does not exist.");
				InstallationUpdater.writeFailureFile("repo file does not exist: " + PathUtils.nameOf(bucketFile), updaterDir, null);
				ui.fail("Local update cache damaged.",
					"Please download a fresh " + UserIdentity.getProductName() + " bundle from the website.");
				return;
			}
		}

		/*
		 1. Prepare new installation.
		 */
		Path newInstallDir;
		// The new tree is a sibling of the installation: 'Foo.app' becomes 'Foo.new.app', keeping
		// the suffix last; any other name such as 'foo' becomes 'foo.new'.
		String installDirName = PathUtils.nameOf(installDir);
		if (installDirName.endsWith(".app")) {
			String namePrefix = installDirName.substring(0, installDirName.length() - 4);
			newInstallDir = installDir.resolveSibling(namePrefix + ".new.app");
		} else {
			newInstallDir = installDir.resolveSibling(installDirName + ".new");
		}
		// Keeps prompting until the user has moved the leftover directory away, since the new tree
		// is built into this path.
		while (Files.exists(newInstallDir)) {
			InstallationUpdater.writeFailureFile("temporary directory already exists", updaterDir, null);

			final String text = "Please move it out of the way.";
			ui.prompt("Temporary directory '" + PathDisplay.toDisplayPath(newInstallDir) + " already exists.", text);
		}

		Path oldInstallDir;
		// The backup name is the install name plus '~backup' plus twelve timestamp digits; unlike
		// the loop above, this existence check prompts a single time.
		oldInstallDir = installDir.resolveSibling(installDirName + "~backup" + dateFormat.format(new Date()));
		if (Files.exists(oldInstallDir)) {
			InstallationUpdater.writeFailureFile("temporary directory already exists (2)", updaterDir, null);

			final String text = "Please move it out of the way.";
			ui.prompt("Temporary directory '" + PathDisplay.toDisplayPath(oldInstallDir) + " already exists.", text);
		}

		/*
		 1.1. Determine changed files.
		 */
		List<RepoPath> toCopy;
		List<RepoPath> toDelete;
		List<RepoPath> dirsToDelete;
		try {
			final ProgressHandle subProgress = ProgressRange.sub(progressMonitor, 1, 30, 100);
			InstallPlan plan = collectChanges(installDir, checker, manifest, subProgress, cancellation);
			toCopy = plan.toCopy;
			toDelete = plan.toDelete;
			final List<RepoPath> toPreserve = plan.toPreserve;
			dirsToDelete = plan.dirsToDelete;
			// Cancellation is only polled inside collectChanges; once the scan returns, the flag
			// is set non-pending and no later phase checks it.
			cancellation.setPending(false);

			log.info("Files to copy: " + toCopy);
			log.info("Files to preserve: " + toPreserve);
			log.info("Files to delete: " + toDelete);
			log.info("Directories to delete: " + dirsToDelete);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			InstallationUpdater.writeFailureFile("current installation broken or inaccessible", updaterDir, e);

			ui.fail(
				"Current installation broken or inaccessible.",
				"Details:\n\n" + e.getMessage() +
					"\n\nFor more information check:\n\n" + PathDisplay.toDisplayPath(reportPath) +
					"\n\nIf the problem persists, please download a fresh bundle of " + UserIdentity.getProductName() + " from the website."
			);
			return;
		}

		/*
		 1.2. Build and verify the new installation.
		 */
		ui.copying();

		// Building, checksumming and verifying all target newInstallDir only, so returning from
		// either handler leaves the live installation working.
		try {
			buildInstallation(
				installDir,
				newInstallDir,
				updaterDir,
				manifestEntries,
				bucketDir,
				toCopy,
				processMonitor,
				ProgressRange.sub(progressMonitor, 30, 60, 100)
			);
			// Written before verification so the new tree carries the checksums file that
			// collectChanges reads on the next update; it lists exactly the non-archive
			// manifestEntries, the same set verifyInstallation checks next.
			writeChecksums(UserBucket.checksumsPath(newInstallDir), manifestEntries);

			ui.activating();

			verifyInstallation(
				newInstallDir,
				manifestEntries,
				ProgressRange.sub(progressMonitor, 60, 90, 100)
			);
		} catch (UpdateException e) {
			log.error(e.getMessage(), e);

			// UpdateException supplies separate texts: getReason for the failure file, getMessage
			// and getDetails for the dialog.
			InstallationUpdater.writeFailureFile(e.getReason(), updaterDir, e);

			ui.fail(e.getMessage(), e.getDetails() + "\n\nFor more information check:\n\n" + PathDisplay.toDisplayPath(reportPath));
			return;
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			InstallationUpdater.writeFailureFile("building new installation failed", updaterDir, e);

			ui.fail(
				"Building new installation failed.",
				"Make sure, there are no processes which might block the Updater to access " + PathDisplay.toDisplayPath(newInstallDir) +
					"\n\nDetails:\n\n" + e.getMessage() +
					"\n\nFor more information check:\n\n" + PathDisplay.toDisplayPath(reportPath)
			);
			return;
		}
		ui.activated();

		/*
		 2. Replace currently installed version.
		 */
		waitUntilReady();

		// The old tree moves to the backup name before the new one moves in, so installDir is free
		// for the second rename. waitUntilReady just before gives the running instance a bounded
		// wait. Neither moveWithRetry call returns until its rename succeeded, prompting the user
		// between rounds.
		moveWithRetry(
			installDir,
			oldInstallDir,
			ui,
			"Activating new installation failed.",
			"Please finish all processes which might lock\n\n" +
				PathDisplay.toDisplayPath(installDir) +
				"\n\nand thus prevent it to be renamed to\n\n" +
				PathDisplay.toDisplayPath(oldInstallDir),
			updaterDir
		);

		// From here the new installation is live; the message tells the user the prepared tree can
		// also be moved by hand.
		moveWithRetry(
			newInstallDir,
			installDir,
			ui,
			"Activating new installation failed.",
			"Please finish all processes which might lock\n\n" +
				PathDisplay.toDisplayPath(newInstallDir) +
				"\n\nand thus prevent it to be renamed to\n\n" +
				PathDisplay.toDisplayPath(installDir) +
				"\n\nNote:\n\n" +
				PathDisplay.toDisplayPath(newInstallDir) +
				"\n\ncontains the ready prepared new " + UserIdentity.getProductName() + " installation which you may manually move to\n\n" +
				PathDisplay.toDisplayPath(installDir) +
				"\n\nas well.",
			updaterDir
		);

		ui.finished();

		/*
		 3. Run cleanup.
		 */
		ui.cleaningUp();

		// Cleanup works on the backup, i.e. the old tree now at oldInstallDir, using the lists
		// from collectChanges. Preserved files keep their directories non-empty, so the backup
		// stays behind in that case.
		final boolean removalFailed = deleteObsolete(
			oldInstallDir,
			toDelete,
			dirsToDelete,
			ProgressRange.sub(progressMonitor, 90, 100)
		);
		if (removalFailed) {
			ui.warn(
				"Cleaning up old installation failed.",
				"Certain files could not be removed from\n\n" +
					PathDisplay.toDisplayPath(oldInstallDir) +
					"\n\nNevertheless the new " + UserIdentity.getProductName() + " installation is fully functional."
			);
		} else if (Files.isDirectory(oldInstallDir)) {
			// Reached when every listed file and link was deleted yet the backup root still
			// exists, i.e. preserved files kept it non-empty.
			ui.warn(
				"Old installation has not been removed due to changes.",
				"There have been unexpected changes to previously installed files. " +
					"These changes have been backed up to\n\n" +
					PathDisplay.toDisplayPath(oldInstallDir)
			);
		}

		/*
		 4. Start new application.
		 */
		if (restartApplication) {
			log.info("Restarting application");

			// A provisional 'almost done' failure file is written before launching; if the launch
			// throws, a specific failure file is written and the provisional one is deleted.
			final Path failureFile = InstallationUpdater.writeFailureFile("almost done", updaterDir, null);
			try {
				launchApplication(installDir, manifest);
			} catch (IOException e) {
				log.error(e.getMessage(), e);

				InstallationUpdater.writeFailureFile(
					"launching application failed",
					updaterDir,
					e
				);
				if (failureFile != null) {
					PathUtils.deleteQuietly(failureFile);
				}

				ui.fail(
					"Launching " + UserIdentity.getProductName() + " failed.",
					"The installation at\n\n" +
						PathDisplay.toDisplayPath(installDir) +
						"\n\nis ready prepared, however launching " + UserIdentity.getProductName() + " failed du to following problem:\n\n" +
						e.getMessage()
				);
				return;
			}
		}

		progressMonitor.setProgress(100, 100);

		/*
		 5. Update finished -> create success marker file.
		 */
		try {
			// A failure here only records a failure file; the installation swap is already
			// complete and is not undone.
			InstallationUpdater.resetResultMarkers(updaterDir);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			InstallationUpdater.writeFailureFile("creating success file failed", updaterDir, e);
		}

		if (restartApplication) {
			// Pauses after a relaunch before run exits the JVM.
			Monitor2.sleep(2);
		}

	}

	/**
	 * Polls checker.isReady up to ten times with Monitor2.sleep(1) between polls, then returns
	 * either way; the renames that follow handle any remaining lock by retrying and prompting.
	 */
	private void waitUntilReady() {
		for (int i = 0; i < 10; i++) {
			if (checker.isReady()) {
				break;
			}

			Monitor2.sleep(1);
		}
	}

	/**
	 * Classifies every path of the current installation against the checksums file from the
	 * previous update and the new manifest. toDelete holds files the backup can drop: unchanged,
	 * skipped, identical to the new version, or moved. toCopy holds local files to carry into the
	 * new tree, and dirsToDelete holds candidate directories. Every scanned path in none of these
	 * is returned as toPreserve and stays in the backup.
	 */
	private static InstallPlan collectChanges(@NotNull Path installDir, @NotNull InstanceLock checker, @NotNull Manifest manifest, @NotNull ProgressHandle monitor, FlagState cancellation)
		throws AlreadyDoneException, IOException {

		Path checksumsFile = UserBucket.checksumsPath(installDir);
		// Only on Unix is a checksums file directly in installDir accepted as the fallback;
		// elsewhere a missing file is fatal.
		if (!Files.isRegularFile(checksumsFile)) {
			// Fall back to a checksums file of the same name directly inside the installation directory.
			if (!Platform2.isUnix()) {
				throw new IOException("Checksums file '" + PathDisplay.toDisplayPath(checksumsFile) + "' does not exist.");
			}
			Path checksumsDynamicName = installDir.resolve(PathUtils.nameOf(checksumsFile));
			if (!Files.isRegularFile(checksumsDynamicName)) {
				throw new IOException("Checksums files '" + PathDisplay.toDisplayPath(checksumsFile) + "' '" + PathDisplay.toDisplayPath(checksumsDynamicName) + "' do not exist.");
			}
			checksumsFile = checksumsDynamicName;
		}

		final Map<Path, String> currentPathToSha = new HashMap<>();
		// Each line must split into exactly two parts, checksum then path relative to installDir,
		// as writeChecksums emits; any other line aborts the scan. Keys are resolved against
		// installDir so they compare equal to the absolute paths from the directory listing.
		try (BufferedReader reader = PathUtils.openReader(checksumsFile, false)) {
			String line = reader.readLine();
			while (line != null) {
				List<String> parts = StringUtil.splitKeepDelims(line, "\t", false);
				if (parts.size() != 2) {
					throw new IOException("Checksums file '" + PathDisplay.toDisplayPath(checksumsFile) + "': invalid line '" + line + "'.");
				}

				final String checksum = parts.get(0);
				final String pathText = parts.get(1);

				final Path path = installDir.resolve(pathText);

				currentPathToSha.put(path, checksum);

				line = reader.readLine();
			}
		}

		final List<RepoPath> toCopy = new ArrayList<>();
		final List<RepoPath> toDelete = new ArrayList<>();
		final List<RepoPath> dirsToDelete = new ArrayList<>();
		final Set<RepoPath> allPaths = new HashSet<>();
		// The listing is wrapped so progress advances per path; the checker's excluded path is
		// never added to allPaths, so it ends up in no list at all.
		for (Path currentPath : new ProgressIterable<>(FileUtil.listFilesNormalizedFlat(installDir), monitor)) {
			// Keep the to be executed file itself.
			if (currentPath.equals(checker.getExcludedPath())) {
				continue;
			}

			AlreadyDoneException.throwIfDone(cancellation);

			final RepoPath relativePath = Assertions.assertNotNull(RepoPathResolver.relativize(installDir, currentPath));
			allPaths.add(relativePath);

			final String newSha;
			// Directories start as deletion candidates; a locally modified file later takes its
			// ancestors off again.
			if (Files.isDirectory(currentPath)) {
				monitor.setText(Messages.localize("Checking " + relativePath.getRelativeString()));
				dirsToDelete.add(relativePath);
				continue;
			} else if (currentPath.equals(checksumsFile)) {
				toDelete.add(relativePath);
				continue;
			} else {
				newSha = computeSha(currentPath);
			}

			final String oldSha = currentPathToSha.get(currentPath);
			// A file unknown to the old checksums: skip patterns delete it; files outside the keep
			// patterns are preserved; kept files absent from the new manifest are copied to the
			// new tree and deleted from the backup, a move; kept files the new manifest also ships
			// are deleted when identical and preserved when they differ.
			if (oldSha == null) {
				// This is a new file in the destination dir.
				if (matchesAny(relativePath, manifest.skipPatterns())) {
					log.info("Skipping (non-existing) '" + currentPath + "'.");
					toDelete.add(relativePath);
					continue;
				}

				if (!matchesAny(relativePath, manifest.keepPatterns())) {
					// Not matched by the keep patterns: leave it where it is.
					continue;
				}

				final ManifestEntry newEntry = manifest.findEntry(relativePath);
				if (newEntry == null) {
					// Move that into the new installation.
					toCopy.add(relativePath);
					toDelete.add(relativePath);
					continue;
				}
				String newManifestSha = newEntry.getChecksum();
				// Compares the local file with the checksum the new version ships for the same
				// path.
				if (!Objects.equals(computeSha(currentPath), newManifestSha)) {
					// Keep this locally installed, but modified file.
					log.warn("Found new local file '" + currentPath + "' which will be present in new installation, but differs.");
					continue;
				}

				log.info("Found new local file '" + currentPath + "' which will be present in new installation and is equal.");
				toDelete.add(relativePath);
				continue;
			}
			// This is an existing file in the destination dir, which is present in the old update. Check if its equal.
			if (Objects.equals(oldSha, newSha)) {
				// Unchanged since the last update, so the new version's copy supersedes it and the
				// backup copy can go.
				toDelete.add(relativePath);
				continue;
			}

			// A locally modified file that matches a skip pattern is dropped just like an
			// unchanged one.
			if (matchesAny(relativePath, manifest.skipPatterns())) {
				log.info("Skipping (existing) '" + currentPath + "'.");
				toDelete.add(relativePath);
				continue;
			}

			// Keep this path and all parents.
			Path parentPath = currentPath.getParent();
			// A locally modified file is left out of every list, so it lands in toPreserve. Its
			// ancestor directories up to, but not including, installDir are taken off
			// dirsToDelete. remove only affects ancestors already recorded, which depends on
			// listing order; deleteObsolete also skips non-empty directories.
			while (parentPath != null) {
				if (parentPath.equals(installDir)) {
					break;
				}

				dirsToDelete.remove(Assertions.assertNotNull(RepoPathResolver.relativize(installDir, parentPath)));
				parentPath = parentPath.getParent();
			}
		}

		// Sort the lists, directories deepest first.
		toCopy.sort(PathComparator.SENSITIVE);
		toDelete.sort(PathComparator.SENSITIVE);
		dirsToDelete.sort(PathComparator.SENSITIVE);
		// With a comparator that orders a parent before its children, reversing puts a/b ahead of
		// a, so a can already be empty when its turn comes.
		Collections.reverse(dirsToDelete);

		// Everything else is preserved in the old installation.
		final Set<RepoPath> toKeep = new HashSet<>(allPaths);
		// toPreserve, returned below, is every scanned path in none of the three lists, sorted
		// with the same comparator.
		toKeep.removeAll(toCopy);
		toKeep.removeAll(toDelete);
		toKeep.removeAll(dirsToDelete);

		return new InstallPlan(
			toCopy,
			toDelete,
			CollectionUtil.sorted(toKeep, PathComparator.SENSITIVE),
			dirsToDelete
		);
	}

	/**
	 * Retries a failing hash for up to 101 attempts in total, rethrowing the last IOException. The
	 * pause is 2^tries capped at 100 and divided by 1000. After the first failure tries is 2,
	 * giving 0.004; then 0.008, 0.016, 0.032 and 0.064. From tries 7 on, 128 is capped, giving 0.1
	 * for every later retry.
	 */
	@NotNull
	private static String computeSha(Path path) throws IOException {
		String newSha;
		int tries = 1;
		while (true) {
			try {
				newSha = UserBucket.shaOf(path);
				break;
			} catch (IOException e) {
				if (tries > 100) {
					throw e;
				}

				log.error("Try #" + tries + ": could not determine SHA of '" + PathUtils.absolutePathString(path) + "'.");

				tries++;
				double sleepSec = Math.pow(2, tries);
				sleepSec = Math.min(100, sleepSec) / 1000;

				Monitor2.sleep(sleepSec);
			}
		}
		return newSha;
	}

	/**
	 * Writes the new tree's checksums file sorted by path, one line per non-archive entry; entries
	 * from an archive appear under their paths inside the extracted directory, the way
	 * collectChanges will find them on disk.
	 */
	private static void writeChecksums(Path target, List<ManifestEntry> entries) throws IOException {
		final List<ManifestEntry> sortedEntries = CollectionUtil.sorted(entries, Comparator.comparing(ManifestEntry::getPath, PathComparator.SENSITIVE));

		try (PrintWriter writer = new PrintWriter(PathUtils.openWriter(target))) {
			for (final ManifestEntry entry : sortedEntries) {
				if (entry.getKind() == EntryKind.ARCHIVE) {
					// Skip archives, we only save the actual extracted content.
					continue;
				}

				writer.println(entry.getChecksum() + "\t" + entry.getPath().getRelativeString());
			}
		}
	}

	/**
	 * Checks that each non-archive entry exists in target as a regular file or symbolic link and
	 * hashes to its manifest checksum. The first mismatch stops with an UpdateException that
	 * performUpdate reports. The progress text changes only when an entry's parent differs from
	 * the previous one, so a run of entries in one directory yields one message.
	 */
	private static void verifyInstallation(Path target, List<ManifestEntry> entries, ProgressHandle monitor) throws IOException {
		RepoPath currentParentPath = null;

		for (final ManifestEntry entry : new ProgressIterable<>(entries, monitor)) {
			if (entry.getKind() == EntryKind.ARCHIVE) {
				// Skip archives, only their extracted content is verified.
				continue;
			}

			final RepoPath path = entry.getPath();
			final RepoPath parentPath = path.requireParent();
			if (currentParentPath == null || !currentParentPath.equals(parentPath)) {
				currentParentPath = parentPath;
				monitor.setText(Messages.localize("Verifying " + parentPath.getRelativeString()));
			}

			final Path targetPath = RepoPath.realPathIn(target, path);
			if (!Files.isRegularFile(targetPath) && !Files.isSymbolicLink(targetPath)) {
				throw new UpdateException(
					"Verifying new installation failed",
					"verifying installation failed: file '" + path.getRelativeString() + "' does not exist",
					"File '" + PathDisplay.toDisplayPath(targetPath) + "' does not exist.",
					null,
					false,
					true
				);
			}

			final String targetSha = computeSha(targetPath);
			if (!Objects.equals(targetSha, entry.getChecksum())) {
				throw new UpdateException(
					"Verifying new installation failed",
					"verifying installation failed: file '" + path.getRelativeString() + "' checksum does not match",
					"Checksum for '" + PathDisplay.toDisplayPath(targetPath) + "' does not match.",
					null,
					false,
					true
				);
			}
		}
	}

	/**
	 * @param oldInstallDir  The current installation.
	 * @param newInstallDir  The (potentially non-existing) target directory to build/extend the new installation at.
	 * @param updaterDir     A writable folder for temporary copies of archives.
	 * @param entries        All entries from the new version's manifest.
	 * @param bucketDir      The bucket location of the new version's files.
	 * @param toCopy         Paths from the old installation which should be copied into newInstallDir.
	 * @param processMonitor Receives the output streams of extraction processes.
	 * @param monitor        Receives installation progress.
	 */
	private static void buildInstallation(
		Path oldInstallDir,
		Path newInstallDir,
		Path updaterDir,
		List<ManifestEntry> entries,
		Path bucketDir,
		List<RepoPath> toCopy,
		ProcessRunner processMonitor,
		ProgressHandle monitor
	) throws IOException {
		// Before creating the new tree the parent is checked for writability. On Unix and macOS a
		// creation failure becomes an UpdateException with guidance; elsewhere the raw IOException
		// reaches performUpdate's generic build handler.
		if (!Files.isDirectory(newInstallDir)) {
			final String productName = UserIdentity.getProductName();
			Path installDirParent = newInstallDir.getParent();
			if (installDirParent != null) {
				InstallationUpdater.ensureWritable(installDirParent, productName);
			}

			try {
				Files.createDirectories(newInstallDir);
			} catch (IOException e) {
				if (Platform2.isUnix() || Platform2.isMac()) {
					log.error(e.getMessage(), e);

					throw new UpdateException(
						"Directory '" + PathDisplay.toDisplayPath(newInstallDir) + "' could not be created.",
						"building new installation failed (target dir could not be created)",
						"This is most likely caused by " + productName + " not requesting administrator privileges " +
							"for running this updater process. To workaround this problem,\n\n" +
							"(1) you may start " + productName + " as administrator for one time to perform the upgrade or\n\n" +
							"(2) you may temporarily change file system permissions, so " + productName +
							" is able to create a new directory in " + PathDisplay.toDisplayPath(oldInstallDir.getParent()) +
							" and it can change file system permissions of this newly created directory or\n\n" +
							"(3) you download and install a fresh bundle from the website.",
						e,
						false,
						true
					);

				}

				throw e;
			}
		}

		// The first 95 percent of this slice covers manifest entries, the rest the carried-over
		// local files.
		for (final ManifestEntry entry : new ProgressIterable<>(entries, ProgressRange.sub(monitor, 0, 95, 100))) {
			final String entryRepoPath = entry.getRepoPath();
			final EntryKind kind = entry.getKind();
			// Entries without a repo path are produced by extracting their archive, so there is
			// nothing to copy for them.
			if (entryRepoPath == null) {
				Assertions.assertTrue(kind == EntryKind.ARCHIVE_FILE || kind == EntryKind.ARCHIVE_LINK || kind == EntryKind.ARCHIVE_EXECUTABLE);
				continue;
			}
			final Path sourcePath = bucketDir.resolve(entryRepoPath);

			final RepoPath relativePath = entry.getPath();
			final Path targetPath = RepoPath.realPathIn(newInstallDir, relativePath);

			final Path targetParent = targetPath.getParent();
			// Parent directories are created on demand, since entries need not arrive
			// parent-first.
			if (!Files.isDirectory(targetParent)) {
				Files.createDirectories(targetParent);
			}

			if (kind == EntryKind.ARCHIVE) {
				monitor.setText(Messages.localize("Deflating '" + relativePath.getRelativeString() + "'"));
				String[] command;
				// Each archive is copied into updaterDir under a temporary 'sy-' name and
				// extracted from there. On Windows the copy is run with 'x -o<target>'. On Unix
				// and macOS tar unpacks it into a freshly created target directory. Any other
				// platform aborts with ActionException.
				if (Platform2.isWindows()) {
					// The archive is a self-extracting executable; run a temporary copy from the updater directory.
					Path archiveTempFile = Files.createTempFile(updaterDir, "sy-" + relativePath.getName(), ".exe");

					FileUtil.copyWithRetry(sourcePath, archiveTempFile);

					command = new String[]{
						PathUtils.absolutePathString(archiveTempFile),
						"x",
						"-o" + PathUtils.absolutePathString(targetPath)
					};
				} else if (Platform2.isUnix() || Platform2.isMac()) {
					Path archiveTempFile = Files.createTempFile(updaterDir, "sy-" + relativePath.getName(), ".tar.gz");

					FileUtil.copyWithRetry(sourcePath, archiveTempFile);

					// Give the temporary archive the owner and group of the updater directory.
					PosixFileAttributes updaterDirAttrs = Files.readAttributes(updaterDir, PosixFileAttributes.class);
					InstallationUpdater.changeOwnership(archiveTempFile, updaterDirAttrs.owner(), updaterDirAttrs.group(), true);

					Files.createDirectories(targetPath);

					command = new String[]{
						"tar",
						"-xzf",
						PathUtils.absolutePathString(archiveTempFile),
						"-C",
						PathUtils.absolutePathString(targetPath)
					};
				} else {
					throw new ActionException();
				}

				// The extractor runs with updaterDir as working directory, and both output streams
				// go to processMonitor so they are read and logged while it runs. The loop waits
				// for it to end before the next entry; an interrupt is rethrown as IOException.
				ProcessBuilder pb = new ProcessBuilder();
				pb.directory(updaterDir.toFile());
				pb.command(command);

				Process process = pb.start();
				processMonitor.attachStream(new StreamLogger("out", process.getInputStream()));
				processMonitor.attachStream(new StreamLogger("err", process.getErrorStream()));

				try {
					process.waitFor();
				} catch (InterruptedException ex) {
					throw new IOException(ex);
				}

				continue;
			}

			// Only plain files and executables are copied from the bucket; any other kind with a
			// repo path is passed over here.
			if (kind != EntryKind.FILE && kind != EntryKind.EXECUTABLE) {
				continue;
			}

			monitor.setText(Messages.localize("Copying '" + relativePath.getRelativeString() + "'"));

			FileUtil.copyWithRetry(sourcePath, targetPath);

			// Adds an execute bit wherever the matching read bit is set, e.g. rw-r----- becomes
			// rwxr-x---; a file system without POSIX permissions surfaces as IOException.
			if (kind == EntryKind.EXECUTABLE && !Platform2.isWindows()) {
				try {
					Set<PosixFilePermission> permissions = new HashSet<>(Files.getPosixFilePermissions(targetPath));
					if (permissions.contains(PosixFilePermission.OWNER_READ)) {
						permissions.add(PosixFilePermission.OWNER_EXECUTE);
					}
					if (permissions.contains(PosixFilePermission.GROUP_READ)) {
						permissions.add(PosixFilePermission.GROUP_EXECUTE);
					}
					if (permissions.contains(PosixFilePermission.OTHERS_READ)) {
						permissions.add(PosixFilePermission.OTHERS_EXECUTE);
					}
					Files.setPosixFilePermissions(targetPath, permissions);
				} catch (UnsupportedOperationException ex) {
					throw new IOException(ex);
				}
			}
		}

		// Carries the local files chosen by collectChanges from the old installation into the new
		// tree; a file that vanished in the meantime is only logged.
		for (final RepoPath relativePath : new ProgressIterable<>(toCopy, ProgressRange.sub(monitor, 95, 100, 100))) {
			monitor.setText(Messages.localize("Copying '" + relativePath.getRelativeString() + "'"));

			final Path sourcePath = RepoPath.realPathIn(oldInstallDir, relativePath);
			final Path targetPath = RepoPath.realPathIn(newInstallDir, relativePath);

			Path parent = targetPath.getParent();
			if (!Files.isDirectory(parent)) {
				Files.createDirectories(parent);
			}

			if (!Files.exists(sourcePath)) {
				log.warn("File to copy '" + sourcePath + "' does not exist anymore -- ignoring it.");
				continue;
			}

			FileUtil.copyWithRetry(sourcePath, targetPath, true);
		}

		// Give the new installation the owner and group of the old one.
		if (!Platform2.isWindows()) {
			PosixFileAttributes oldDirAttrs = Files.readAttributes(oldInstallDir, PosixFileAttributes.class);
			InstallationUpdater.changeOwnership(newInstallDir, oldDirAttrs.owner(), oldDirAttrs.group(), true);
		}
	}

	/**
	 * Prunes the backup tree in three passes: symbolic links, then the remaining files, then
	 * directories including the backup root itself. Returns true only when a link or file could
	 * not be deleted; failed directory deletions are logged but not counted. Both lists are
	 * modified: links leave fileObsoleteSel and RepoPath.ROOT is appended to dirsToDelete.
	 */
	private static boolean deleteObsolete(Path oldInstallDir, List<RepoPath> fileObsoleteSel, List<RepoPath> dirsToDelete, ProgressHandle monitor) {
		boolean removalFailed = false;
		// Delete symlinks first.
		{
			// Iterates over a copy because matching links are removed from fileObsoleteSel inside
			// the loop, which would otherwise throw ConcurrentModificationException. Paths that
			// cannot be resolved are skipped silently here but logged in the later passes.
			for (final RepoPath repoPath : new ProgressIterable<>(new ArrayList<>(fileObsoleteSel), ProgressRange.sub(monitor, 0, 20, 100))) {
				final Path path = RepoPath.tryRelativize(oldInstallDir, repoPath);
				if (path == null) {
					continue;
				}

				if (Files.isSymbolicLink(path)) {
					fileObsoleteSel.remove(repoPath);

					try {
						FileUtil.deleteWithRetry(path);
						log.info("Deleted symlink " + path);
					} catch (IOException e) {
						log.warn("Failed to delete symlink " + path + ": " + e.getMessage());
						removalFailed = true;
					}
				}
			}
		}

		// Delete files.
		{
			for (final RepoPath repoPath : new ProgressIterable<>(fileObsoleteSel, ProgressRange.sub(monitor, 20, 95, 100))) {
				final Path path = RepoPath.tryRelativize(oldInstallDir, repoPath);
				if (path == null) {
					log.error("Invalid path '" + repoPath + "'");
					continue;
				}

				try {
					FileUtil.deleteWithRetry(path);
					log.info("Deleted file " + path);
				} catch (IOException e) {
					log.warn("Failed to delete file " + path + ": " + e.getMessage());
					removalFailed = true;
				}
			}
		}

		// ROOT goes last, after the deepest-first directories, so the backup directory itself is
		// tried only once everything under it had its turn.
		dirsToDelete.add(RepoPath.ROOT);
		{
			for (final RepoPath repoPath : new ProgressIterable<>(dirsToDelete, ProgressRange.sub(monitor, 95, 99, 100))) {
				final Path path = RepoPath.tryRelativize(oldInstallDir, repoPath);
				if (path == null) {
					log.error("Invalid path '" + repoPath + "'");
					continue;
				}

				// Non-empty directories, such as those holding preserved files, are left in place;
				// that is what leaves the backup behind and triggers the warning in performUpdate.
				final boolean dirEmpty = FileUtil.isTreeEmpty(path);
				if (!dirEmpty) {
					log.info("Could not delete non-empty directory " + path);
					continue;
				}

				try {
					FileUtil.deleteWithRetry(path);
					log.info("Deleted directory " + path);
				} catch (IOException e) {
					log.warn("Failed to delete directory " + path + ": " + e.getMessage());
				}
			}
		}

		ProgressRange.sub(monitor, 99, 100, 100).setProgress(0, 0);

		return removalFailed;
	}

	/**
	 * Renames source to target and does not return until that succeeds. Each round makes ten quick
	 * attempts. After each failure it sleeps 10, 20, 40, 80, 160, 320 ms, then 640 ms for the
	 * rest, since doubling stops once the delay is 500 or more. A failed round writes a numbered
	 * failure file into failureFile, which callers pass as updaterDir, and prompts the user.
	 */
	private static void moveWithRetry(Path source, Path target, UpdateUi ui, String summary, String message, Path failureFile) {
		int attempt = 0;
		boolean renamed = false;
		do {
			// Try at least 10 times directly...
			boolean success = false;
			int delay = 10;
			for (int i = 0; i < 10; i++) {
				if (PathUtils.moveQuietly(source, target)) {
					success = true;
					break;
				}

				try {
					Thread.sleep(delay);
				} catch (InterruptedException ignore) {
				}
				if (delay < 500) {
					delay *= 2;
				}
			}

			if (success) {
				renamed = true;
				break;
			}

			attempt++;
			InstallationUpdater.writeFailureFile("move-retry-failure #" + attempt, failureFile, null);

			// If it fails, prompt the user.
			ui.prompt(summary, message);
		} while (!renamed);
	}

	/**
	 * Relaunches only on Windows. The manifest's start path gets backslashes and loses a leading
	 * one, so resolve places it under installDir instead of at a root. It is opened through
	 * explorer.exe from SystemRoot when that variable is set, else by bare name. The process is
	 * started without waiting for it.
	 */
	private static void launchApplication(@NotNull Path installDir, @NotNull Manifest manifest) throws IOException {
		if (!Platform2.isWindows()) {
			return;
		}

		String startPath = manifest.getStartPath();
		startPath = startPath.replace("/", "\\");
		if (startPath.startsWith("\\")) {
			startPath = startPath.substring(1);
		}

		final Path startPathPath = installDir.resolve(startPath);

		ProcessBuilder pb = new ProcessBuilder();
		pb.directory(installDir.toFile());
		String explorerCommand = "explorer.exe";
		String systemRoot = System.getenv("SystemRoot");
		if (systemRoot != null) {
			explorerCommand = PathUtils.absolutePathString(PathUtils.joinPath(systemRoot, explorerCommand));
		}
		pb.command(explorerCommand, PathUtils.absolutePathString(startPathPath));
		pb.start();
	}

	/**
	 * Tests the path's relative string against each predicate in turn and returns true at the
	 * first match; an empty pattern list matches nothing.
	 */
	private static boolean matchesAny(@NotNull RepoPath repoPath, @NotNull List<Predicate<String>> patterns) {
		String displayPath = repoPath.getRelativeString();
		for (Predicate<String> pattern : patterns) {
			if (pattern.test(displayPath)) {
				return true;
			}
		}

		return false;
	}

}
