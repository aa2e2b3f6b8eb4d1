/*
 * Finds renamed and copied files with a detector that the repository builds from the configured
 * similarity threshold and commit file limit. detectRenames turns a commit's TreeChange list into
 * add and delete candidates, while findRenameSource and findRenameTarget scan the diff between two
 * tree ids for one path. All three go through detect, which makes the blobs present, runs the
 * shared detector and collects RENAME and COPY results into a RenameMap keyed by new path.
 * Settings are read once in create, and when detection is disabled the methods return an empty map
 * or null.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescB;
import com.miratra.q.core.prop.QPropDescI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;

import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.DiffEntry.ChangeType;
import org.eclipse.jgit.errors.CancelledException;
import org.eclipse.jgit.lib.AbbreviatedObjectId;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RenameDetector2 {
    private static final Logger log = LoggerFactory.getLogger("smartgit.log.rename");
    private static final BooleanProperty renameDetectionEnabled = new @QPropDescB(key = "renameDetection.enabled", def = true, needsRestart = false, desc = "Specifies whether the Git rename detection should be enabled", alternates = "renameDetection.log.enabled, log.renameDetection.enabled") BooleanProperty() {
    };
    /**
     * Caps the candidate count for whole-commit detection; detectRenames runs with this limit.
     */
    private static final IntProperty contentFileLimitCommit = new @QPropDescI(key = "renameDetection.contentDetectionFileLimit.commit", def = 200, needsRestart = false, desc = "Specifies the maximum amount of added//removed files for which the expensive, content-related part of Git's rename detection will be performed for entire commits.", alternates = "renameDetection.contentDetectionFileLimit") IntProperty() {
    };
    /**
     * Used by findRenameSource and findRenameTarget; the default 2147483647 is Integer.MAX_VALUE,
     * so no int count can exceed it.
     */
    private static final IntProperty contentFileLimitSingle = new @QPropDescI(key = "renameDetection.contentDetectionFileLimit.singleFile", def = 2147483647, needsRestart = false, desc = "Specifies the maximum amount of removed files for which the expensive, content-related part of Git's rename detection will be performed when trying to detect the origin of a single file.") IntProperty() {
    };
    /**
     * Read only in createDetector, so its value is fixed for the detector's lifetime.
     */
    private static final IntProperty similarityThreshold = new @QPropDescI(key = "renameDetection.similarityThreshold", min = -1, max = 100, def = -1, needsRestart = false, desc = "Specifies the minimum required score for two files being considered as renamed:\n# `-1` denotes the internal default\n# `0` will match additions\\/removals regardless of their content\n# `100` will only detect exact matches") IntProperty() {
    };
    /**
     * One detector per instance, reset and given its limit again at the start of every run, so no
     * candidates or limit carry over between calls.
     */
    private final RenameDetectorRunner detector;
    private final int commitFileLimit;
    private final int singleFileLimit;
    private final boolean enabled;
    private final Repository2 repository;

    /**
     * Reads both limits and builds the detector inside one try, so an IllegalArgumentException
     * from either step surfaces as CommandException; the enabled flag is read afterwards, outside
     * that wrapping.
     */
    public static RenameDetector2 create(Repository2 repository) throws CommandException {
        final int commitFileLimit;
        final int singleFileLimit;
        final RenameDetectorRunner renameDetector;
        try {
            commitFileLimit = RenameDetector2.contentFileLimitCommit.getValue();
            singleFileLimit = RenameDetector2.contentFileLimitSingle.getValue();
            renameDetector = createDetector(repository, commitFileLimit);
        }
        catch (IllegalArgumentException e) {
            throw new CommandException(e);
        }
        final boolean enabled = RenameDetector2.renameDetectionEnabled.getValue();
        return new RenameDetector2(renameDetector, enabled, commitFileLimit, singleFileLimit, repository);
    }

    private RenameDetector2(final RenameDetectorRunner renameDetector, final boolean enabled, final int commitFileLimit, final int singleFileLimit, final Repository2 repository) {
        this.detector = renameDetector;
        this.commitFileLimit = commitFileLimit;
        this.singleFileLimit = singleFileLimit;
        this.enabled = enabled;
        this.repository = repository;
    }

    @SneakyThrows
    public RenameMap detectRenames(final List list, @NotNull final CancellationCheck cancellationCheck) {
        if (!this.enabled) {
            return new RenameMap(new HashMap());
        }

        try {
            final List fileEntries = new ArrayList();
            for (final TreeChange diff : (List<TreeChange>) list) {
                final ChangeKind changeType = diff.getChangeType();
                if (changeType == ChangeKind.ADD || changeType == ChangeKind.COPY || changeType == ChangeKind.RENAME) {
                    fileEntries.add(new CandidateEntry(ChangeType.ADD, diff.getPath(), IdConverter.toObjectId(diff.getOid())));
                }
                else {
                    // Reached for DELETE and for a null kind; only DELETE falls through to become
                    // a candidate.
                    if (changeType != ChangeKind.DELETE) {
                        continue;
                    }
                    fileEntries.add(new CandidateEntry(ChangeType.DELETE, diff.getPath(), IdConverter.toObjectId(diff.getOid())));
                }
            }
            // Whole commits use the commit limit and the caller's cancellation check.
            return this.detect(fileEntries, this.commitFileLimit, cancellationCheck);
        }
        catch (IOException | IllegalArgumentException ex) {
            throw new CommandException(ex);
        }
    }

    @SneakyThrows
    @Nullable
    public CopyRenamePair findRenameSource(final ObjectId oldId, final ObjectId newId, final RepoPath repoPath) {
        if (!this.enabled) {
            return null;
        }
        try {
            if (RenameDetector2.log.isDebugEnabled()) {
                RenameDetector2.log.debug("Calculating rename for old source path " + repoPath + " for " + oldId + " and " + newId);
            }
            // The reset before scanning starts from an empty detector; detect resets it again
            // before adding candidates.
            this.detector.reset();
            final List list = new ArrayList();
            for (final DiffEntry entry : (Iterable<DiffEntry>) this.detector.scanDiffs(oldId, newId)) {
                final ChangeType changeType = entry.getChangeType();
                if (changeType != ChangeType.MODIFY && (changeType != ChangeType.DELETE || RepoPath.of(entry.getOldPath()).equals(repoPath))) {
                    list.add(entry);
                }
            }
            return this.detect(list, this.singleFileLimit, CancellationCheck.NONE).getByOldPath(repoPath);
        }
        catch (IOException | IllegalArgumentException ex) {
            throw new CommandException(ex);
        }
    }

    @SneakyThrows
    @Nullable
    public CopyRenamePair findRenameTarget(final ObjectId oldId, final ObjectId newId, final RepoPath repoPath) {
        if (!this.enabled) {
            return null;
        }
        try {
            if (RenameDetector2.log.isDebugEnabled()) {
                RenameDetector2.log.debug("Calculating renames for new target path " + repoPath + " for " + oldId + " and " + newId);
            }
            this.detector.reset();
            final List list = new ArrayList();
            for (final DiffEntry entry : (Iterable<DiffEntry>) this.detector.scanDiffs(oldId, newId)) {
                final ChangeType changeType = entry.getChangeType();
                if (changeType != ChangeType.MODIFY && (changeType != ChangeType.ADD || RepoPath.of(entry.getNewPath()).equals(repoPath))) {
                    list.add(entry);
                }
            }
            return this.detect(list, this.singleFileLimit, CancellationCheck.NONE).getByNewPath(repoPath);
        }
        catch (IOException | IllegalArgumentException ex) {
            throw new CommandException(ex);
        }
    }

    @SneakyThrows
    @NotNull
    private RenameMap detect(final List list, final int renameLimit, @NotNull final CancellationCheck cancellationCheck) throws IOException {
        // The blob ids of every candidate are gathered first, so the repository can make them
        // present before the detector compares contents.
        final Set<GitOid> set = new HashSet<>();
        for (final DiffEntry diff : (List<DiffEntry>) list) {
            this.collectId(diff.getNewId(), diff.getNewMode(), set);
            this.collectId(diff.getOldId(), diff.getOldMode(), set);
        }
        this.repository.ensureObjectsPresent(set);
        final Map hashMap = new HashMap<RepoPath, CopyRenamePair>();
        // Timing starts after ensureObjectsPresent, so the logged duration covers only the
        // detection itself.
        final long currentTimeMillis = System.currentTimeMillis();
        this.detector.reset();
        // The limit is set on every run because one detector serves both the commit limit and the
        // single-file limit.
        this.detector.setRenameLimit(renameLimit);
        this.detector.addCandidates(list);
        List renames;
        try {
            // Progress goes through CancelCheckingMonitor, and a JGit CancelledException is
            // rethrown as CancelledException2.
            renames = this.detector.computeRenames(new CancelCheckingMonitor(cancellationCheck));
        }
        catch (CancelledException ex) {
            throw new CancelledException2(ex);
        }
        // Exceeding the limit is only logged; whatever computeRenames returned is still collected
        // below.
        if (this.detector.isOverRenameLimit()) {
            RenameDetector2.log.warn("Rename limit (" + this.detector.getRenameLimit() + ") exceeded: " + list.size() + " diff entries.");
        }
        for (final DiffEntry entry : (List<DiffEntry>) renames) {
            if (RenameDetector2.log.isDebugEnabled()) {
                RenameDetector2.log.debug("  " + entry.toString());
            }
            final ChangeType changeType = entry.getChangeType();
            // Only RENAME and COPY entries are kept; additions and deletions left unpaired are
            // skipped.
            if (changeType != ChangeType.RENAME) {
                if (changeType != ChangeType.COPY) {
                    continue;
                }
            }
            final RepoPath oldPath = RepoPath.of(entry.getOldPath());
            final RepoPath newPath = RepoPath.of(entry.getNewPath());
            final GitOid oldOid = IdConverter.toSha((ObjectId)Assertions.notNull(entry.getOldId().toObjectId()));
            final GitOid newOid = IdConverter.toSha((ObjectId)Assertions.notNull(entry.getNewId().toObjectId()));
            // Keyed by new path, so a later entry with the same new path replaces an earlier one;
            // the score and a copy flag are stored with the pair.
            hashMap.put(newPath, new CopyRenamePair(oldPath, oldOid, newPath, newOid, entry.getScore(), changeType == ChangeType.COPY));
        }
        if (RenameDetector2.log.isDebugEnabled()) {
            RenameDetector2.log.debug(" ... done in " + (System.currentTimeMillis() - currentTimeMillis) + "ms.");
        }
        return new RenameMap(hashMap);
    }

    /**
     * Adds a blob id to set unless the id or mode is null, the mode is GITLINK (a submodule commit
     * rather than a blob of this repository), or the id equals ObjectId.zeroId(), which
     * CandidateEntry puts on its missing side.
     */
    private void collectId(@Nullable final AbbreviatedObjectId abbreviatedObjectId, @Nullable final FileMode fileMode, @NotNull final Set set) {
        if (abbreviatedObjectId == null || fileMode == null || fileMode == FileMode.GITLINK) {
            return;
        }
        final ObjectId objectId = (ObjectId) Assertions.notNull(abbreviatedObjectId.toObjectId());
        if (Objects.equals(objectId, ObjectId.zeroId())) {
            return;
        }
        set.add(IdConverter.toSha(objectId));
    }

    /**
     * A bare add or delete DiffEntry: the missing side gets DEV_NULL, MISSING mode and the zero
     * id, and the present side gets the given path and id with REGULAR_FILE mode. Any type other
     * than ADD is built as a deletion.
     */
    private static final class CandidateEntry extends DiffEntry {
        CandidateEntry(ChangeType type, String path, ObjectId id) {
            AbbreviatedObjectId zero = AbbreviatedObjectId.fromObjectId(ObjectId.zeroId());
            boolean add = type == ChangeType.ADD;
            changeType = type;
            oldPath = add ? DEV_NULL : path;
            newPath = add ? path : DEV_NULL;
            oldMode = add ? FileMode.MISSING : FileMode.REGULAR_FILE;
            newMode = add ? FileMode.REGULAR_FILE : FileMode.MISSING;
            oldId = add ? zero : AbbreviatedObjectId.fromObjectId(id);
            newId = add ? AbbreviatedObjectId.fromObjectId(id) : zero;
        }
    }

    /**
     * The threshold stays fixed for the returned detector, while the limit given here is replaced
     * in each detect call.
     */
    private static RenameDetectorRunner createDetector(final Repository2 repository, final int limit) throws ConfigException {
        return repository.createRenameDetector(RenameDetector2.similarityThreshold.getValue(), limit);
    }
}
